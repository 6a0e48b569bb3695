/*
 * One long-click menu row, where linkUrl or imageUrl may be null.
 */
package app.action

data class LongClickActionItem(val itemType: LongClickAction,
                               val itemDesc: String,
                               val linkUrl: String?,
                               val imageUrl: String?)
