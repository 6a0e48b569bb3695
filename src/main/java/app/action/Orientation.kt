/*
 * Names the three orientation settings: auto, landscape and portrait.
 */
package app.action

enum class Orientation {
    auto,
    landscape,
    portrait
}
