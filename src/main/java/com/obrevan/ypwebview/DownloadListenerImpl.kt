package com.obrevan.ypwebview

import android.content.Intent
import android.net.Uri
import android.webkit.DownloadListener
import app.action.ActionHandler

class DownloadListenerImpl(private val webView: YPWebView) : DownloadListener {

    /**
     * When onDownloadFile is set it receives every download. Otherwise the URL is handed to
     * another app through ACTION_VIEW; with no url or no such app nothing happens.
     */
    override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        if (webView.onDownloadFile != null) {
            webView.onDownloadFile?.let { it(url, userAgent, contentDisposition, mimetype, contentLength) }
        } else {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.data = Uri.parse(url ?: return)
            ActionHandler.startView(webView.context, intent)
        }
    }
}
