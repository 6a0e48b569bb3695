/*
 * The long-click menu actions, named like the longClick flags in the config.
 */
package app.action

enum class LongClickAction {
    linkCopyUrl,
    linkOpenInBrowser,
    imageCopyUrl,
    imageViewBig,
    imageStore,
    imageRecognizeQrCode
}
