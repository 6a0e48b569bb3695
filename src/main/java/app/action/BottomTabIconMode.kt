/*
 * The tab bar styles that createBottomBar uses to size icons and labels.
 */
package app.action

enum class BottomTabIconMode { onlyIcon, onlyText, iconWithText }
