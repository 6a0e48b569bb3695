/*
 * Holds one share grid entry: its type, the label shown, and the action run on tap.
 */
package app.action.share

import app.action.ShareType

class ShareItem(val shareType: ShareType, val label: String, val action: () -> Unit)
