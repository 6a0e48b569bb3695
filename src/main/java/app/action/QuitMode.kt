package app.action

/**
 * What the back key does once nothing is left to close: names match androidQuit.method in the
 * config JSON.
 */
enum class QuitMode {
    /**
     * The config matches these names exactly.
     */
    single_confirm, // 确认对话框
    double_tap, // 两秒内再按一次
    direct // 直接退出
}
