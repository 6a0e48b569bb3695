/*
 * Handles downloads started in an X5 web view. When an onDownloadFile callback is set, it receives
 * all the download details and nothing else happens; otherwise the URL is opened with a browsable
 * ACTION_VIEW intent.
 */
package app.webview

import android.content.Intent
import android.net.Uri
import app.action.ActionHandler
import com.tencent.smtt.sdk.DownloadListener
import com.obrevan.ypwebview.YPWebViewX5

class X5DownloadListener(val ypWebView: YPWebViewX5) : DownloadListener {
    override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        if (ypWebView.onDownloadFile != null) {
            ypWebView.onDownloadFile?.invoke(
                    url,
                    userAgent,
                    contentDisposition,
                    mimetype,
                    contentLength
            )
            return
        }

        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        // A null URL ends here without opening anything.
        intent.data = Uri.parse(url ?: return)
        ActionHandler.startView(ypWebView.context, intent)
    }
}
