package app.webview

import android.os.Handler
import android.view.View
import com.tencent.smtt.sdk.WebView
import com.obrevan.ypwebview.YPWebViewX5

/**
 * X5 twin of LongClickListenerImpl: onLongClick receives (link, image): an image gives
 * (null, src), a link gives (href, null), a linked image gives (href, src).
 */
class X5LongClickListener(private val webView: YPWebViewX5) : View.OnLongClickListener {

    override fun onLongClick(view: View?): Boolean {
        // Describes the element under the last touch.
        val result = webView.hitTestResult
        when (result.type) {
            WebView.HitTestResult.IMAGE_TYPE -> {
                webView.onLongClick?.let {
                    // For an image, extra is its src.
                    it(null, result.extra)
                }
            }

            WebView.HitTestResult.SRC_ANCHOR_TYPE -> {
                webView.onLongClick?.let {
                    // For a link, extra is its href.
                    it(result.extra, null)
                }
            }

            WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE -> {
                val data = result.extra
                // The href of a linked image comes back in the message's "url" entry.
                val msg = Handler().obtainMessage()
                webView.requestFocusNodeHref(msg)
                val infoUrl = msg.data.getString("url")
                webView.onLongClick?.let {
                    it(infoUrl, data)
                }
            }
            else -> {
                // Not consumed, so the view's default long-press handling proceeds.
                return false
            }
        }
        // Returning true consumes the long press.
        return true
    }
}
