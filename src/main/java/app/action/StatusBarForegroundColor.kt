package app.action

/**
 * Colour of the status bar icons and text; names match statusBar.foregroundColor in the config.
 */
enum class StatusBarForegroundColor { dark, light }
