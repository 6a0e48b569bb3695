/*
 * Routes the Tencent X5 WebView's chrome events for a YPWebViewX5. When the view's
 * webChromeClientProxy is set, most events go to it; otherwise they go to the base
 * WebChromeClient. Some events (title, progress, console, custom view) also fire the view's own
 * callbacks first. JavaScript alert, confirm and prompt are answered with native AlertDialogs, and
 * alertBoxBlock decides whether the page waits for a button press or is released at once. File
 * selection starts a system chooser activity for result with one of the companion request codes
 * and keeps the page's callback in a public field so it can be completed later.
 */
package com.obrevan.ypwebview

import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Message
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout

import androidx.annotation.Keep

import app.webview.FileChooserCallback

import com.tencent.smtt.export.external.interfaces.ConsoleMessage
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.export.external.interfaces.JsPromptResult
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebStorage
import com.tencent.smtt.sdk.WebView

class YPWebChromeClientX5(val ypWebView: YPWebViewX5) : WebChromeClient() {

    companion object {
        /**
         * Request code used by openFileChooser; both companion fields are mutable statics, so a
         * host can set its own codes before a chooser opens.
         */
        @JvmField
        var fileChooserRequestCode = 1
        /**
         * Request code used by onShowFileChooser.
         */
        @JvmField
        var fileChooserLollipopRequestCode = 2
    }

    override fun getDefaultVideoPoster(): Bitmap? {
        ypWebView.webChromeClientProxy?.let { return it.defaultVideoPoster }
        return super.getDefaultVideoPoster()
    }

    override fun getVideoLoadingProgressView(): View? {
        ypWebView.webChromeClientProxy?.let {
            return it.videoLoadingProgressView
        }
        return super.getVideoLoadingProgressView()
    }

    override fun getVisitedHistory(callback: ValueCallback<Array<String>>) {
        // When the proxy exists, let returns Unit, so the elvis falls back to super only when the
        // proxy is null; the same pattern recurs in the overrides below.
        ypWebView.webChromeClientProxy?.let { it.getVisitedHistory(callback) } ?: super.getVisitedHistory(callback)
    }

    override fun onCloseWindow(window: WebView) {
        ypWebView.webChromeClientProxy?.let { it.onCloseWindow(window) } ?: super.onCloseWindow(window)
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        if (ypWebView.webChromeClientProxy != null) {
            // With a proxy set, the view's onConsoleMessage callback is skipped, and the proxy's
            // return value alone decides whether the message counts as handled.
            return ypWebView.webChromeClientProxy!!.onConsoleMessage(consoleMessage)
        } else {
            ypWebView.onConsoleMessage?.let { it(consoleMessage) }
            return super.onConsoleMessage(consoleMessage)
        }
    }

    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        ypWebView.webChromeClientProxy?.let { return it.onCreateWindow(view, isDialog, isUserGesture, resultMsg) }
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
    }

    override fun onExceededDatabaseQuota(url: String, databaseIdentifier: String, quota: Long, estimatedDatabaseSize: Long, totalQuota: Long, quotaUpdater: WebStorage.QuotaUpdater) {
        ypWebView.webChromeClientProxy?.let {
            it.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater)
        } ?: super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater)
    }

    override fun onGeolocationPermissionsHidePrompt() {
        ypWebView.webChromeClientProxy?.let { it.onGeolocationPermissionsHidePrompt() } ?: super.onGeolocationPermissionsHidePrompt()
    }

    override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissionsCallback) {
        ypWebView.webChromeClientProxy?.let { it.onGeolocationPermissionsShowPrompt(origin, callback) }
                ?: super.onGeolocationPermissionsShowPrompt(origin, callback)
    }

    override fun onHideCustomView() {
        // The view's callback runs whether or not a proxy exists; only the choice between the
        // proxy and super is exclusive.
        ypWebView.onHideCustomView?.let { it() }
        ypWebView.webChromeClientProxy?.let { it.onHideCustomView() } ?: super.onHideCustomView()
    }

    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        // In non-blocking mode the page is released before any dialog appears, so the proxy
        // receives an already confirmed result and the later OK press does not touch it.
        if (!ypWebView.alertBoxBlock) {
            result.confirm()
        }
        ypWebView.webChromeClientProxy?.let {
            val value = it.onJsAlert(view, url, message, result)
            // Only a true from the proxy suppresses the built-in dialog; false still falls through
            // to it.
            if (value) {
                return true
            }
        }
        val alertDialog = AlertDialog.Builder(ypWebView.context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                    // In blocking mode the script stays paused until OK is pressed, and
                    // setCancelable(false) leaves OK as the only way to close the dialog.
                    if (ypWebView.alertBoxBlock) {
                        result.confirm()
                    }
                }
        if (ypWebView.jsDialogTitle != null) {
            alertDialog.setTitle(ypWebView.jsDialogTitle)
        }
        alertDialog.create().show()
        return true
    }

    override fun onJsBeforeUnload(view: WebView, url: String, message: String, result: JsResult): Boolean {
        ypWebView.webChromeClientProxy?.let {
            return it.onJsBeforeUnload(view, url, message, result)
        }
        return super.onJsBeforeUnload(view, url, message, result)
    }

    override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
        if (!ypWebView.alertBoxBlock) {
            result.confirm()
        }
        if (ypWebView.webChromeClientProxy != null) {
            val callback = ypWebView.webChromeClientProxy!!.onJsConfirm(view, url, message, result)
            if (callback) {
                return true
            }
        }

        // One listener serves both buttons: BUTTON_POSITIVE confirms and any other button cancels,
        // and both take effect only in blocking mode.
        val dialogClick = DialogInterface.OnClickListener { _, which ->
            if (ypWebView.alertBoxBlock) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    result.confirm()
                } else {
                    result.cancel()
                }
            }
        }

        val dialogBuilder = AlertDialog.Builder(ypWebView.context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, dialogClick)
                .setNegativeButton(android.R.string.cancel, dialogClick)
        if (ypWebView.jsDialogTitle != null) {
            dialogBuilder.setTitle(ypWebView.jsDialogTitle)
        }
        dialogBuilder.show()
        return true
    }



    override fun onJsPrompt(view: WebView, url: String, message: String, defaultValue: String?, result: JsPromptResult): Boolean {
        // On API 16 and below, a prompt whose message starts with the 10-character prefix
        // _dsbridge= carries a bridge call. For "_dsbridge=foo", the remainder "foo" and
        // defaultValue go to innerJavascriptInterface.call, and its return value answers the
        // prompt without showing any dialog.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && message.startsWith("_dsbridge=")) {
            val msg = message.substring(10)
            result.confirm(ypWebView.innerJavascriptInterface.call(msg, defaultValue))
            return true
        }

        if (!ypWebView.alertBoxBlock) {
            result.confirm()
        }

        if (ypWebView.webChromeClientProxy != null) {
            val callback = ypWebView.webChromeClientProxy!!.onJsPrompt(view, url, message, defaultValue, result)
            if (callback) {
                return true
            }
        }

        val editText = EditText(ypWebView.context).apply {
            // Pre-fills the input with the page's default value and puts the cursor at its end.
            setText(defaultValue)
            if (defaultValue != null) {
                setSelection(defaultValue.length)
            }
        }

        val scale = ypWebView.context.resources.displayMetrics.density
        val positiveButton = DialogInterface.OnClickListener { _, which ->
            if (ypWebView.alertBoxBlock) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The typed text reaches the page only in blocking mode; in non-blocking mode
                    // the page has already received a confirm without a value.
                    result.confirm(editText.text.toString())
                } else {
                    result.cancel()
                }
            }
        }

        val dialogBuilder = AlertDialog.Builder(ypWebView.context)
                .setTitle(message)
                .setView(editText)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, positiveButton)
                .setNegativeButton(android.R.string.cancel, positiveButton)

        if (ypWebView.jsDialogTitle != null) {
            // A non-null jsDialogTitle replaces the prompt message as the title, so the message is
            // then not shown.
            dialogBuilder.setTitle(ypWebView.jsDialogTitle)
        }

        dialogBuilder.show()
        // Layout params and padding are applied after show(), once the EditText sits inside the
        // dialog. Sizes are dp values scaled by density; for example, density 2.0 gives 32px side
        // margins, 30px top, right and bottom padding, and 20px left padding.
        val layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        val pdLeftAndRight = (scale * 16).toInt()
        layoutParams.setMargins(pdLeftAndRight, 0, pdLeftAndRight, 0)
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        editText.layoutParams = layoutParams

        val pdTop = (15 * scale).toInt()
        val pdLeft = pdTop - (5 * scale).toInt()
        editText.setPadding(pdLeft, pdTop, pdTop, pdTop)

        return true
    }

    override fun onJsTimeout(): Boolean {
        ypWebView.webChromeClientProxy?.let { return it.onJsTimeout() }
        return super.onJsTimeout()
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        // Progress goes to both the view's callback and the proxy; super is not called here.
        ypWebView.onProgressChanged?.let { it(newProgress) }
        ypWebView.webChromeClientProxy?.let { it.onProgressChanged(view, newProgress) }
    }

    override fun onReachedMaxAppCacheSize(spaceNeeded: Long, totalUsedQuota: Long, quotaUpdater: WebStorage.QuotaUpdater) {
        // Unlike the other overrides, super runs even when the proxy has handled the event.
        ypWebView.webChromeClientProxy?.let { it.onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota, quotaUpdater) }
        super.onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota, quotaUpdater)
    }

    override fun onReceivedIcon(view: WebView, icon: Bitmap) {
        ypWebView.webChromeClientProxy?.let { it.onReceivedIcon(view, icon) } ?: super.onReceivedIcon(view, icon)
    }

    override fun onReceivedTitle(view: WebView, title: String) {
        ypWebView.onReceivedTitle?.let { it(title) }
        ypWebView.webChromeClientProxy?.let { it.onReceivedTitle(view, title) } ?: super.onReceivedTitle(view, title)
    }

    override fun onRequestFocus(view: WebView) {
        ypWebView.webChromeClientProxy?.let { it.onRequestFocus(view) } ?: super.onRequestFocus(view)
    }

    override fun onShowCustomView(view: View, callback: IX5WebChromeClient.CustomViewCallback) {
        ypWebView.onShowCustomView?.let { it(view,  callback) }
        ypWebView.webChromeClientProxy?.let { it.onShowCustomView(view, callback) } ?: super.onShowCustomView(view, callback)
    }



    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
        // A proxy takes over file choosing entirely, and its return value is passed back to the
        // WebView.
        ypWebView.webChromeClientProxy?.let {
            return it.onShowFileChooser(webView, filePathCallback, fileChooserParams)
        }
        // Kept so the selected Uris can be delivered once the chooser activity returns; this class
        // does not receive that result itself.
        this.filePathCallback = filePathCallback
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "*/*"
        // Empty, so the chooser offers no extra initial intents beyond the GET_CONTENT targets.
        val intentArray = arrayOf<Intent>()

        val chooserIntent = Intent(Intent.ACTION_CHOOSER)
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i)
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择文件")
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)
        // The view's context must be an Activity; any other context makes this cast throw.
        val activity = ypWebView.context as Activity
        activity.startActivityForResult(chooserIntent, fileChooserLollipopRequestCode)
        return true
    }

    /**
     * Single-Uri callback from openFileChooser, waiting on the result for fileChooserRequestCode.
     */
    var uploadMessage: ValueCallback<Uri>? = null
    /**
     * Multi-Uri callback from onShowFileChooser, paired with fileChooserLollipopRequestCode.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null

    @Keep
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
        // This is a plain let, not ?.: a null proxy fails the is check and takes the fallback
        // branch.
        ypWebView.webChromeClientProxy.let {
            if (it is FileChooserCallback) {
                it.onShowFileChooser(uploadMsg, acceptType)
            } else {
                openFileChooser( uploadMsg, acceptType, null)
            }
        }
    }

   @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Keep
    override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String?) {
        ypWebView.webChromeClientProxy.let {
            if (it is FileChooserCallback) {
                it.openFileChooser(uploadMsg, acceptType, capture)
            } else {
                // This fallback ignores acceptType and capture; the chooser offers any file type.
                uploadMessage = uploadMsg
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "*/*"
                val activity = ypWebView.context as Activity
                activity.startActivityForResult(Intent.createChooser(i, "选择文件"), fileChooserRequestCode)
            }
        }

    }


}
