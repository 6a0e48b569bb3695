/*
 * Forwards every WebView chrome event to the YPWebView that owns it. That view's lambda hooks run
 * first, then its optional proxy, and then a built-in fallback when no proxy is set or the proxy
 * returns false. For JavaScript alert, confirm and prompt, the view's alertBoxBlock setting
 * decides who settles the JsResult. When it is false, the result is settled before any dialog
 * appears. When it is true, only the dialog's buttons settle it. File choosing runs through the
 * hosting Activity: the pending callback waits in a field until that Activity answers under one of
 * the request codes.
 */
package com.obrevan.ypwebview

import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout

import androidx.annotation.Keep

import app.webview.FileChooserCallback

/**
 * System WebView twin of YPWebChromeClientX5: forwards each chrome callback to
 * ypWebView.webChromeClientProxy when one is set, and otherwise falls back to built-in behaviour.
 * The ypWebView lambda hooks (title, progress, custom view) fire whether or not a proxy is set.
 */
class YPWebChromeClient(val ypWebView: YPWebView) : WebChromeClient() {

    companion object {
        /**
         * Mutable request codes for startActivityForResult; the Activity's onActivityResult must
         * match against these same values. This one serves openFileChooser and the next serves
         * onShowFileChooser.
         */
        @JvmField
        var fileChooserRequestCode = 1
        @JvmField
        var fileChooserLollipopRequestCode = 2
    }

    override fun onHideCustomView() {
        ypWebView.onHideCustomView?.let { it() }
        // let returns Unit, not null, when a proxy is set, so super runs only when there is no
        // proxy.
        ypWebView.webChromeClientProxy?.let { it.onHideCustomView() } ?: super.onHideCustomView()
    }

    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        // With alertBoxBlock false the result is confirmed at once, so page script resumes without
        // waiting. The dialog is still shown, but its button no longer touches the result.
        if (!ypWebView.alertBoxBlock) {
            result.confirm()
        }
        ypWebView.webChromeClientProxy?.let {
            // The proxy sees the result already confirmed when alertBoxBlock is false. A false
            // return falls through to the built-in dialog.
            val value = it.onJsAlert(view, url, message, result)
            if (value) {
                return true
            }
        }
        // Not cancelable, so when blocking, the OK button is the only way to settle the result and
        // let page script continue.
        val alertDialog = AlertDialog.Builder(ypWebView.context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                    if (ypWebView.alertBoxBlock) {
                        result.confirm()
                    }
                }
        // A configured jsDialogTitle titles every built-in JS dialog.
        if (ypWebView.jsDialogTitle != null) {
            alertDialog.setTitle(ypWebView.jsDialogTitle)
        }
        alertDialog.create().show()
        return true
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

        // One listener serves both buttons; which tells OK from Cancel, so page script sees true
        // or false.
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
        // On API 16 and below, prompts prefixed "_dsbridge=" are bridge calls; the call's return
        // value becomes the prompt's answer, with no dialog shown.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && message.startsWith("_dsbridge=")) {
            // "_dsbridge=" is 10 characters, so "_dsbridge=foo" leaves "foo" as the call message,
            // and defaultValue carries the call's arguments.
            val msg = message.substring(10)
            result.confirm(ypWebView.innerJavascriptInterface.call(msg, defaultValue))
            return true
        }

        if (!ypWebView.alertBoxBlock) {
            // Settles the prompt with no value, so in non-blocking mode the page gets no typed
            // text.
            result.confirm()
        }

        if (ypWebView.webChromeClientProxy != null) {
            val callback = ypWebView.webChromeClientProxy!!.onJsPrompt(view, url, message, defaultValue, result)
            if (callback) {
                return true
            }
        }

        val editText = EditText(ypWebView.context).apply {
            // The cursor starts after any default text; a null default leaves the field empty.
            setText(defaultValue)
            if (defaultValue != null) {
                setSelection(defaultValue.length)
            }
        }

        val scale = ypWebView.context.resources.displayMetrics.density
        val positiveButton = DialogInterface.OnClickListener { _, which ->
            if (ypWebView.alertBoxBlock) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    result.confirm(editText.text.toString())
                } else {
                    result.cancel()
                }
            }
        }

        // The title starts as the prompt's message; a set jsDialogTitle replaces it just below.
        val dialogBuilder = AlertDialog.Builder(ypWebView.context)
                .setTitle(message)
                .setView(editText)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, positiveButton)
                .setNegativeButton(android.R.string.cancel, positiveButton)

        if (ypWebView.jsDialogTitle != null) {
            dialogBuilder.setTitle(ypWebView.jsDialogTitle)
        }

        dialogBuilder.show()
        // Layout params and padding are applied after show(), once the dialog holds the EditText.
        // At density 2 the side margins are 32 px.
        val layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        val pdLeftAndRight = (scale * 16).toInt()
        layoutParams.setMargins(pdLeftAndRight, 0, pdLeftAndRight, 0)
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        editText.layoutParams = layoutParams

        val pdTop = (15 * scale).toInt()
        // At density 2, pdTop is 30 px and pdLeft is 30 - 10 = 20 px.
        val pdLeft = pdTop - (5 * scale).toInt()
        editText.setPadding(pdLeft, pdTop, pdTop, pdTop)

        return true
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        ypWebView.onProgressChanged?.let { it(newProgress) }
        // There is no super fallback; without a proxy, only the lambda hook sees progress.
        ypWebView.webChromeClientProxy?.let { it.onProgressChanged(view, newProgress) }
    }

    override fun onReceivedTitle(view: WebView, title: String) {
        ypWebView.onReceivedTitle?.let { it(title) }
        ypWebView.webChromeClientProxy?.let { it.onReceivedTitle(view, title) } ?: super.onReceivedTitle(view, title)
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        ypWebView.onShowCustomView?.let { it(view, callback) }
        ypWebView.webChromeClientProxy?.let { it.onShowCustomView(view, callback) } ?: super.onShowCustomView(view, callback)
    }

    /**
     * Requires ypWebView.context to be an Activity. The Activity must pass the picked URIs to
     * filePathCallback when it sees fileChooserLollipopRequestCode.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
        ypWebView.webChromeClientProxy?.let {
            // A proxy takes over fully and its return value decides whether the WebView waits for
            // the callback.
            return it.onShowFileChooser(webView, filePathCallback, fileChooserParams)
        }
        // Held until the Activity's result arrives; the Activity must pass it the picked URIs, or
        // null, to release the WebView.
        this.filePathCallback = filePathCallback
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "*/*"
        // No extra initial intents; the chooser lists only apps that answer the GET_CONTENT
        // intent.
        val intentArray = arrayOf<Intent>()

        val chooserIntent = Intent(Intent.ACTION_CHOOSER)
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i)
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择文件")
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)
        val activity = ypWebView.context as Activity
        activity.startActivityForResult(chooserIntent, fileChooserLollipopRequestCode)
        // True tells the WebView the callback will be answered later.
        return true
    }

    /**
     * Single-URI callback of the older file chooser, set by openFileChooser and read back by the
     * Activity.
     */
    var uploadMessage: ValueCallback<Uri>? = null
    var filePathCallback: ValueCallback<Array<Uri>>? = null

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Keep
    override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String?) {
        // Unlike the other events, a proxy takes over here only if it implements
        // FileChooserCallback. A null proxy, or one without that interface, gets the built-in
        // chooser.
        ypWebView.webChromeClientProxy.let {
            if (it is FileChooserCallback) {
                it.openFileChooser(uploadMsg, acceptType, capture)
            } else {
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
