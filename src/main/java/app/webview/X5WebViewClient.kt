/*
 * Connects the Tencent X5 web view's client callbacks to a YPWebViewX5, with the same routing as
 * the platform client. handleUrl decides which URLs load, and finished pages flush cookies through
 * the X5 cookie classes and notify onPageFinished. Main-frame errors reach onLoadError and
 * onHttpError. The version checks read the device's Android level, not anything from the X5 core,
 * to pick which overload of each pair acts.
 */
package app.webview

import android.annotation.TargetApi
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.util.Log
import app.action.ActionHandler
import app.action.AppState
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.obrevan.ypwebview.YPWebViewX5

class X5WebViewClient(val ypWebView: YPWebViewX5) : WebViewClient() {

    /**
     * True means the URL was consumed and false that the web view should load it; null is
     * consumed. http, https, ftp and file URLs load, while mailto, sms and tel go to
     * ActionHandler.
     */
    fun handleUrl(url: String?): Boolean {
        if (url == null) return true

        if (url.startsWith("http://")
                || url.startsWith("https://")
                || url.startsWith("ftp://")
                || url.startsWith("file://")
        ) {
            return false
        }

        if (url.startsWith("mailto:")
                || url.startsWith("sms:")
                || url.startsWith("tel:")
        ) {
            ActionHandler.handleScheme(ypWebView.context, url)
            return true
        }

        // When allowCustomScheme is off, the URL is only logged. In both branches the method
        // returns true, so the web view does not attempt the scheme itself.
        if (ypWebView.options.allowCustomScheme) {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                ypWebView.context.startActivity(intent)
            } catch (e: Exception) {
            }

        } else {
            Log.v(AppState.logTag, "自定义Scheme被禁止 url:" + url)
        }

        return true
    }

    override fun onPageFinished(webView: WebView, url: String?) {
        super.onPageFinished(webView, url)
        // Writes cookies to storage; older devices use CookieSyncManager instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush()
        } else {
            CookieSyncManager.getInstance().sync()
        }

        if (ypWebView.onPageFinished != null) {
            ypWebView.onPageFinished?.invoke(url)
        }
    }

    override fun onPageStarted(webView: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(webView, url, favicon)
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onReceivedError(webView: WebView, request: WebResourceRequest?, error: WebResourceError?) {
        if (request != null && request.isForMainFrame && ypWebView.onLoadError != null) {
            ypWebView.onLoadError?.invoke(
                    request.url.toString(),
                    error?.errorCode,
                    error?.description.toString()
            )
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onReceivedHttpError(webView: WebView, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        // The status code and reason phrase are both null when errorResponse is null.
        if (request != null && request.isForMainFrame && ypWebView.onHttpError != null) {
            ypWebView.onHttpError?.invoke(
                    request.url.toString(),
                    errorResponse?.statusCode,
                    errorResponse?.reasonPhrase
            )
        }
    }

    override fun onReceivedSslError(webView: WebView, handler: SslErrorHandler?, error: SslError?) {
        // Any SSL error cancels the request, so such pages never load here.
        handler?.cancel()
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldOverrideUrlLoading(webView: WebView, request: WebResourceRequest?): Boolean {
        return handleUrl(request?.url.toString())
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
        // API 24 及以上由 WebResourceRequest 版本处理
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Below N this overload routes every URL; from N onward the request overload does, and
            // this one returns false.
            return handleUrl(url)
        }

        return false
    }

    override fun onReceivedError(webView: WebView, errorCode: Int, description: String?, failingUrl: String?) {
        //用那个onReceivedError(WebView, WebResourceRequest, WebResourceError)替代
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (ypWebView.onLoadError != null) {
                ypWebView.onLoadError?.invoke(failingUrl, errorCode, description)
            }

        }
    }
}
