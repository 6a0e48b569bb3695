package app.action

/**
 * Actions an app-bar button, drawer item, floating button or JS bridge call can run; the lowercase
 * names are the type strings in the config JSON.
 */
enum class ActionType {
    /**
     * Each constant's name is the string it matches in the config, so a rename changes that
     * string.
     */
    home,
    back,
    forward,
    reload,
    share,
    scan,
    drawer,
    clearCache,
    openInApp,
    openInBrowser,
    quit,
    intro
}
