/*
 * The loading indicator shapes a config can name: a horizontal bar or a circle.
 */
package app.action

enum class LoadingAnimationStyle { horizontal, circle }
