/*
 * Wraps one of two web view types in a pull-to-refresh layout and can add a loading indicator, all
 * configured from AppState.config. The constructor creates exactly one of webView or x5WebView and
 * gives it the same option map and callbacks. It then nests the view inside refreshLayout and adds
 * the progress bar on top. Page events come back into this container: progress drives
 * updateProgress, and page-finished runs injectScripts, which also ends the refresh spinner. Load
 * errors go to onLoadError, and long presses open showLongClickMenu. The public navigation and
 * lifecycle methods call both views with safe calls, so only the one that exists acts.
 */
package app.action

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.obrevan.app.R
import com.obrevan.hello.JsApi
import com.obrevan.ypwebview.YPWebChromeClient
import com.obrevan.ypwebview.YPWebView
import com.obrevan.ypwebview.YPWebViewX5
import com.lxj.xpopup.XPopup
import org.jetbrains.anko.backgroundColor

class WebContainer(context: Context) : FrameLayout(context) {
    /**
     * Null when x5WebView was created instead; init sets exactly one of the two, and every branch
     * below relies on that.
     */
    var webView: YPWebView? = null
    /**
     * Points at the horizontal bar, or at the circle inside its inflated RelativeLayout; it stays
     * null when the loading animation is missing or disabled.
     */
    var progressBar: ProgressBar? = null
    var x5WebView: YPWebViewX5? = null
    var refreshLayout: SwipeRefreshLayout? = null

    init {
        // The X5 variant is chosen only when x5.enable is explicitly true; a missing x5 section or
        // a null enable value falls back to YPWebView.
        if (AppState.config?.x5 != null && AppState.config?.x5?.enable == true) {
            x5WebView = YPWebViewX5(context)
        } else {
            webView = YPWebView(context)
        }

        val params = mutableMapOf<String, Any?>()
        // allowCustomScheme is put in the map only when urlApp is true or false; a null urlApp
        // leaves the key out entirely.
        if (AppState.config?.browser?.urlApp == true) {
            params["allowCustomScheme"] = true
        } else if (AppState.config?.browser?.urlApp == false) {
            params["allowCustomScheme"] = false
        }

        if (AppState.config?.browser?.addUaInfo != null) {
            params["addUaInfo"] = AppState.config!!.browser!!.addUaInfo
        }

        // Cache clearing is gated on cacheCleared so it runs once per process; the flag is set
        // first, and a second container sees it true and skips.
        if (AppState.config?.browser?.autoClearCache == true && !AppState.cacheCleared) {
            // clearCache runs after the web view exists, because it calls whichever of the two
            // views was created above.
            AppState.cacheCleared = true
            clearCache(true)
        }

        // Both bind calls receive the same option map and callbacks, but at most one receiver is
        // non-null, so only one call takes effect.
        webView?.bindCallbacks(
            optionsMap = params,
            onLoadError = { u, c, m -> onLoadError(u, c, m) },
            onProgressChanged = { p -> updateProgress(p) },
            onPageFinished = { url -> injectScripts(url) },
            onShowCustomView = ShowCustomView(context),
            onHideCustomView = HideCustomView(context),
            onLongClick = { link, imageUrl ->
                showLongClickMenu(
                    link,
                    imageUrl
                )
            }
        )
        x5WebView?.configure(
            options = params,
            onLoadError = { u, c, m -> onLoadError(u, c, m) },
            onProgressChanged = { p -> updateProgress(p) },
            onPageFinished = { url -> injectScripts(url) },
            onShowCustomView = X5ShowCustomView(context),
            onHideCustomView = X5HideCustomView(context),
            onLongClick = { link, imageUrl ->
                showLongClickMenu(
                    link,
                    imageUrl
                )
            }
        )

        // The web view fills the container; it is later added as the only child of the
        // SwipeRefreshLayout.
        val layoutParams = FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        if (webView != null) {
            //set up WebView
            webView!!.layoutParams = layoutParams
            webView!!.setJsDialogTitle(AppState.config?.base?.appName)
            // The JsApi instance is exposed to page scripts under the name "jsapi" on whichever
            // view exists.
            webView!!.addJavascriptObject(JsApi(), "jsapi")
        } else {
            //set up X5WebView
            x5WebView?.layoutParams = layoutParams
            x5WebView?.setJsDialogTitle(AppState.config?.base?.appName)
            x5WebView?.addJsObject(JsApi(), "jsapi")
        }

        //add RefreshLayout
        refreshLayout = SwipeRefreshLayout(context)
        refreshLayout?.layoutParams = FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        // A pull gesture reloads the page; injectScripts later calls setRefreshing(false) when the
        // page finishes, which stops the spinner.
        refreshLayout?.setOnRefreshListener {
            reload()
        }
        // Pull-to-refresh stays on only when pullRefresh.enable is exactly true; a null config or
        // a null flag disables it.
        if (AppState.config?.pullRefresh == null || AppState.config?.pullRefresh?.enable != true) {
            refreshLayout?.isEnabled = false
        }

        if (webView != null) {
            refreshLayout?.addView(webView)
        } else {
            refreshLayout?.addView(x5WebView)
        }

        // refreshLayout is added before the progress bar, so the bar or the circle is drawn over
        // the page.
        addView(refreshLayout)

        //progressbar
        if (AppState.config?.loadingAnimation != null) {
            if (AppState.config?.loadingAnimation?.enable == true) {
                if (AppState.config?.loadingAnimation?.style === LoadingAnimationStyle.horizontal) {
                    progressBar = LayoutInflater.from(context)
                        .inflate(R.layout.loading_animation_horizontal, null, false) as ProgressBar
                    // The bar is a full-width strip 2 dp high, pinned to the top of the container.
                    progressBar?.layoutParams = FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        dpToPx(2),
                        Gravity.TOP

                    )
                    progressBar?.let { it.backgroundColor = Color.parseColor("#C0C0C0") }
                    // Color.parseColor throws IllegalArgumentException on a malformed or
                    // null-valued string, so foregroundColor must be a valid colour string when
                    // the horizontal style is enabled.
                    val color = Color.parseColor(AppState.config!!.loadingAnimation!!.foregroundColor)
                    // The ClipDrawable shows only part of the solid colour, from the left edge, in
                    // proportion to the ProgressBar's level. For example, progress 40 of a max of
                    // 100 reveals the left 40% of the bar.
                    val progressDrawable =
                        ClipDrawable(
                            ColorDrawable(
                                color
                            ), Gravity.LEFT, ClipDrawable.HORIZONTAL
                        )
                    progressBar?.progressDrawable = progressDrawable
                    progressBar?.progress = 0
                    addView(progressBar)
                } else {
                    // Any style that is not horizontal (compared by reference) takes this circle
                    // branch.
                    val loadingView =
                        LayoutInflater.from(context)
                            .inflate(R.layout.loading_animation_circle, null, false) as RelativeLayout

                    progressBar = loadingView.findViewById<ProgressBar>(
                        R.id.progress_circle
                    )

                    // mutate() gives this bar its own copy of the drawable state, so the colour
                    // filter does not tint other users of the same drawable.
                    progressBar?.indeterminateDrawable?.mutate()?.setColorFilter(
                        Color.parseColor(
                            AppState.config!!.loadingAnimation!!.foregroundColor
                        ), PorterDuff.Mode.SRC_IN
                    )

                    // The whole inflated RelativeLayout is added, not only the ProgressBar, so the
                    // circle keeps the placement set by that layout.
                    addView(loadingView)
                }
            }
        }
    }

    /**
     * Runs on every page-finished event, so the style and script are injected again on each
     * navigation and reload.
     */
    private fun injectScripts(url: String?) {
        refreshLayout?.setRefreshing(false)

        // Each snippet is applied only when it is both non-null and non-empty. Inline code and a
        // file URL can both be set, and then both are applied, with the inline code first. These
        // calls go only to webView, so nothing here runs on x5WebView.
        if (AppState.config?.injectStyle != null) {
            if (AppState.config?.injectStyle?.code != null && AppState.config?.injectStyle?.code != "") {
                webView?.injectStyle(AppState.config?.injectStyle?.code!!)
            }
            if (AppState.config?.injectStyle?.fileUrl != null && AppState.config?.injectStyle?.fileUrl != "") {
                webView?.injectStylesheet(AppState.config?.injectStyle?.fileUrl!!)
            }
        }

        if (AppState.config?.injectCode != null) {
            if (AppState.config?.injectCode?.code != null && AppState.config?.injectCode?.code != "") {
                webView?.runScript(AppState.config?.injectCode?.code!!)
            }
            if (AppState.config?.injectCode?.fileUrl != null && AppState.config?.injectCode?.fileUrl != "") {
                webView?.injectScript(AppState.config?.injectCode?.fileUrl!!)
            }
        }
    }

    //destroy webview
    fun destroyWebView() {
        x5WebView?.destroy()
        webView?.destroy()
    }

    //goback
    fun goBack() {
        x5WebView?.goBack()
        webView?.goBack()
    }

    fun goForward() {
        x5WebView?.goForward()
        webView?.goForward()
    }

    //paused
    fun pauseWebView() {
        x5WebView?.onPause()
        webView?.onPause()
    }

    //resume
    fun resumeWebView() {
        x5WebView?.onResume()
        webView?.onResume()
    }

    //reload
    fun reload() {
        x5WebView?.reload()
        webView?.reload()
    }

    //get page title from web page
    fun getPageTitle(): String? {
        if (webView != null) {
            return webView?.title
        }
        return x5WebView?.title
    }

    fun getCurrentUrl(): String? {
        if (x5WebView != null) {
            return x5WebView?.url
        }
        return webView?.url
    }

    /**
     * The progress is set before the visibility checks, so the horizontal bar already shows the
     * new level when it becomes visible.
     */
    fun updateProgress(newProgress: Int) {
        progressBar?.progress = newProgress
        // Worked cases: 100 hides the indicator. 40 during a pull-refresh with the circle style
        // hides it and returns, so the refresh spinner is the only indicator shown. 40 in any
        // other case makes it visible.
        if (newProgress == 100) {
            progressBar?.visibility = View.INVISIBLE
        } else {
            if (refreshLayout != null) {
                //while pull-to-refresh is running, the circle indicator stays hidden
                if (refreshLayout!!.isRefreshing) {
                    if (AppState.config?.loadingAnimation?.style === LoadingAnimationStyle.circle) {
                        progressBar?.visibility = View.INVISIBLE
                        return
                    }
                }
            }

            // The visibility is written only when it differs from VISIBLE, which avoids setting it
            // again on every progress tick.
            if (progressBar?.visibility != View.VISIBLE) {
                progressBar?.visibility = View.VISIBLE
            }
        }
    }

    private fun onLoadError(url: String?, code: Int?, message: String?) {
        Log.v(AppState.logTag, "onLoadError url:$url code:$code message:$message")
        // The error page is loaded only when networkAlert is present and enableNetworkErrorAlert
        // is exactly true.
        if (AppState.config != null && AppState.config?.networkAlert != null) {
            if (AppState.config?.networkAlert?.enableNetworkErrorAlert == true) {
                //show network error page
                Handler().postDelayed({
                    webView?.loadAsset("network_alert/index.html")
                }, 200)
            }
        }
    }

    /**
     * canGoBack uses the X5 view when it exists; otherwise it dereferences webView with !!.
     */
    fun canGoBack(): Boolean {
        if (x5WebView != null) {
            return x5WebView!!.canGoBack()
        }
        return webView!!.canGoBack()
    }

    fun loadUrl(url: String) {
        x5WebView?.loadUrl(url)
        webView?.loadUrl(url)
    }

    fun clearCache(includeDiskFiles: Boolean) {
        x5WebView?.clearCache(includeDiskFiles)
        webView?.clearCache(includeDiskFiles)
    }

    /**
     * Handles the result of the file picker started for the page. The request code selects either
     * the multi-file callback (filePathCallback) or the single-file callback (uploadMessage).
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == YPWebChromeClient.fileChooserLollipopRequestCode) {
            //file chooser
            if (webView != null) {
                // Returns early when no callback is pending, so an old or duplicate result is not
                // delivered.
                webView?.getWebChromeClient()?.filePathCallback ?: return
            } else {
                x5WebView?.getWebChromeClient()?.filePathCallback ?: return
            }
            try {
                // Results stay null unless the picker returned RESULT_OK with data; a null value
                // is still passed to the callback.
                var results: Array<Uri>? = null
                // Check that the response is a good one
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        val dataString = data.dataString
                        val clipData = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            data.clipData
                        else
                            null
                        // clipData holds one URI per selected item when several files are picked.
                        if (clipData != null) {
                            results = Array(clipData.itemCount) { i ->
                                val item = clipData.getItemAt(i)
                                item.uri
                            }
                        }

                        // A non-null dataString replaces the clipData array. For example, three
                        // clip items plus a data string give results with one URI.
                        if (dataString != null) {
                            results = arrayOf(Uri.parse(dataString))
                        }
                    }
                }
                if (webView != null) {
                    // The callback is cleared after delivery, because each one accepts a single
                    // value and the next pick sets a new one.
                    webView!!.getWebChromeClient().filePathCallback!!.onReceiveValue(results)
                    webView!!.getWebChromeClient().filePathCallback = null
                } else {
                    x5WebView!!.getWebChromeClient().filePathCallback!!.onReceiveValue(results)
                    x5WebView!!.getWebChromeClient().filePathCallback = null
                }
            } catch (e: Throwable) {
                // On any failure the pending callback is cleared without delivering a value, so
                // the next pick can still register its own.
                if (webView != null) {
                    webView?.getWebChromeClient()?.filePathCallback = null
                } else {
                    x5WebView?.getWebChromeClient()?.filePathCallback = null
                }
                e.printStackTrace()
            }
        } else if (requestCode == YPWebChromeClient.fileChooserRequestCode) {
            if (webView != null) {
                // Same guard for the single-file path: no pending uploadMessage means nothing to
                // deliver.
                webView?.getWebChromeClient()?.uploadMessage ?: return
            } else {
                x5WebView?.getWebChromeClient()?.uploadMessage ?: return
            }
            var result: Uri? = null
            // A cancelled pick or a missing intent delivers null.
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Get the Uri of the selected file
                result = data.data
            }
            if (webView != null) {
                webView!!.getWebChromeClient().uploadMessage!!.onReceiveValue(result)
                webView!!.getWebChromeClient().uploadMessage = null
            } else {
                x5WebView!!.getWebChromeClient().uploadMessage!!.onReceiveValue(result)
                x5WebView!!.getWebChromeClient().uploadMessage = null
            }
        }
    }

    /**
     * Builds the long-press action sheet from the longClick flags; no menu is shown at all when
     * the longClick section is null.
     */
    private fun showLongClickMenu(link: String?, imageUrl: String?) {
        if (AppState.config?.longClick == null) {
            return
        }
        val actionList = mutableListOf<LongClickActionItem>()
        // Each link action carries the link and a null image URL. Only flags that are exactly true
        // add an item.
        if (link != null) {
            if (AppState.config?.longClick?.linkOpenInBrowser == true) {
                actionList.add(
                    LongClickActionItem(
                        LongClickAction.linkOpenInBrowser,
                        "在浏览器中打开",
                        link,
                        null
                    )
                )
            }
            if (AppState.config?.longClick?.linkCopyUrl == true) {
                actionList.add(
                    LongClickActionItem(
                        LongClickAction.linkCopyUrl,
                        "复制网址",
                        link,
                        null
                    )
                )
            }
        }

        // Image actions come after link actions and carry the image URL with a null link. A press
        // that reports both a link and an image gets both groups.
        if (imageUrl != null) {
            if (AppState.config?.longClick?.imageStore == true) {
                actionList.add(
                    LongClickActionItem(
                        LongClickAction.imageStore,
                        "保存到相册",
                        null,
                        imageUrl
                    )
                )
            }
            if (AppState.config?.longClick?.imageCopyUrl == true) {
                actionList.add(
                    LongClickActionItem(
                        LongClickAction.imageCopyUrl,
                        "复制图片地址",
                        null,
                        imageUrl
                    )
                )
            }
            if (AppState.config?.longClick?.imageViewBig == true) {
                actionList.add(
                    LongClickActionItem(
                        LongClickAction.imageViewBig,
                        "查看大图",
                        null,
                        imageUrl
                    )
                )
            }
            if (AppState.config?.longClick?.imageRecognizeQrCode == true) {
                actionList.add(
                    LongClickActionItem(
                        LongClickAction.imageRecognizeQrCode,
                        "识别二维码",
                        null,
                        imageUrl
                    )
                )
            }
        }


        // The sheet is shown as a custom popup over the current context with the items in the
        // order they were added.
        val actionSheet = ActionSheetView(context, actionList.toTypedArray())
        XPopup.Builder(context)
            .asCustom(actionSheet)
            .show()
    }
}
