/*
 * Identifies each kind of entry that ShareDialog can place in its share grid.
 */
package app.action

enum class ShareType {
    wechat_session,
    wechat_timeline,
    qq,
    qzone,
    weibo,
    open_in_browser,
    copy_link,
    more
}
