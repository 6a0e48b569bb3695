/*
 * A WebView subclass that installs its own chrome client, page client, download listener and
 * long-click listener in every constructor, applies settings from a WebViewSettings object, and
 * runs a two-way JavaScript bridge. Page calls arrive in InnerJavascriptInterface.call: it splits
 * "namespace.method", looks up an object in bridgeObjects, finds a one- or two-argument method by
 * reflection and returns a JSON string holding a code and the data. Two-argument (async) methods
 * answer later through a script that calls a page-side callback. Every script sent to the page
 * goes through runScript, which moves to the main thread first. Navigation calls are also moved to
 * the main thread, and history queries block their caller until the main thread has produced a
 * result.
 */
package com.obrevan.ypwebview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebChromeClient.CustomViewCallback
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.annotation.Keep
import app.action.AppState
import app.webview.BlockingExecutor
import app.webview.ResultCallback
import app.webview.SystemWebViewClient
import app.webview.ValueListener
import app.webview.WebViewSettings
import java.io.File
import java.lang.reflect.Method
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 自定义 WebView
 * 用于支持Js调用，支持缓存清理，支持进度监听等
 * */
@SuppressLint("SetJavaScriptEnabled")
class YPWebView : WebView {
    /**
     * Read by closePage; while it is null, closing the page goes straight to the Activity's back
     * press.
     */
    private var closeListener: CloseListener? = null
    /**
     * Reset to an empty list on each non-javascript load or reload, and set to null once the page
     * calls dsinit and the list has been flushed.
     */
    private var pendingCalls: ArrayList<CallInfo>? = null
    /**
     * Exposed to the page under bridgeName on API 17 and above.
     */
    internal var innerJavascriptInterface = InnerJavascriptInterface()
    private var mainHandler = Handler(Looper.getMainLooper())
    /**
     * Listeners keyed by id, read by returnValue; an entry stays until a value arrives with
     * "complete" set to true.
     */
    private var callbacks: MutableMap<Int, ValueListener<*>> = LinkedHashMap()
    /**
     * Namespace to bridge object. "" is the default namespace and "_dsb" holds the internal API.
     * Registering the same namespace again replaces the earlier object.
     */
    private val bridgeObjects = HashMap<String, Any>()

    /**
     * This hook and the ones below are assigned together by bindCallbacks; each stays null until
     * then.
     */
    var onWebViewCreated: ((httpPort: Int, socksPort: Int) -> Int?)? = null
    var onLoadStart: (() -> Boolean?)? = null
    var onLoadError: ((url: String?, code: Int?, description: String?) -> Unit)? = null
    var onHttpError: ((url: String, code: Int?, reason: String?) -> Unit)? = null
    var onConsoleMessage: ((consoleMessage: ConsoleMessage?) -> Unit)? = null
    var onProgressChanged: ((progress: Int) -> Unit)? = null
    var onPageFinished: ((url: String?) -> Unit)? = null
    var onReceivedTitle: ((title: String) -> Unit)?  = null
    var onShowCustomView: ((view: View, callback: CustomViewCallback) -> Unit)?  = null
    var onHideCustomView: (() -> Unit)?  = null
    var onDownloadFile: ((url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) -> Unit)?  = null
    var onLongClick: ((extra: String?, type: String?) -> Unit)?  = null
    internal var webChromeClientProxy: WebChromeClient? = null
    var initialHeaders: Map<String, Any?>? = null

    /**
     * Volatile because disableJavascriptDialogBlock writes it from the bridge thread; it starts as
     * true.
     */
    @Volatile
    internal var alertBoxBlock: Boolean = true

    internal var jsDialogTitle: String? = null

    /**
     * Property initializers run after the super constructor and before each constructor body, so
     * both clients exist when the constructors install them.
     */
    private var webViewClient = SystemWebViewClient(this)
    private var webChromeClient = YPWebChromeClient(this)
    /**
     * Returns the built-in client. A client passed to setWebChromeClient is only stored as
     * webChromeClientProxy.
     */
    override fun getWebChromeClient(): YPWebChromeClient = webChromeClient
    /**
     * configureSettings reads these values during construction; later changes made through
     * setOptions touch only allowCustomScheme, addUaInfo and clearCache.
     */
    var options = WebViewSettings()
    private var webCachePath: String? = null
    /**
     * Captured at the end of each constructor, so it includes the " _dsbridge" suffix on old APIs.
     * setOptions appends to this base, so repeated addUaInfo values replace each other instead of
     * piling up.
     */
    var originalUserAgent = ""

    /**
     * Order matters: the clients and settings are set first, then registerBridge puts "_dsb" into
     * bridgeObjects before the interface is exposed. On API 16 and below no interface is added and
     * the user agent gets a suffix instead.
     */
    constructor(context: Context) : super(context) {
        super.setWebChromeClient(webChromeClient)
        super.setWebViewClient(webViewClient)
        super.setDownloadListener(DownloadListenerImpl(this))
        super.setOnLongClickListener(LongClickListenerImpl(this))
        configureSettings()
        registerBridge()
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            super.addJavascriptInterface(innerJavascriptInterface, bridgeName)
        } else {
            settings.userAgentString = settings.userAgentString + " _dsbridge"
        }
        originalUserAgent = settings.userAgentString
    }

    /**
     * Same setup steps as the single-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        super.setWebChromeClient(webChromeClient)
        super.setWebViewClient(webViewClient)
        super.setDownloadListener(DownloadListenerImpl(this))
        super.setOnLongClickListener(LongClickListenerImpl(this))
        configureSettings()
        registerBridge()
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            super.addJavascriptInterface(innerJavascriptInterface, bridgeName)
        } else {
            settings.userAgentString = settings.userAgentString + " _dsbridge"
        }
        originalUserAgent = settings.userAgentString
    }

    /**
     * Same setup steps as the single-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        super.setWebChromeClient(webChromeClient)
        super.setWebViewClient(webViewClient)
        super.setDownloadListener(DownloadListenerImpl(this))
        super.setOnLongClickListener(LongClickListenerImpl(this))
        configureSettings()
        registerBridge()
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            super.addJavascriptInterface(innerJavascriptInterface, bridgeName)
        } else {
            settings.userAgentString = settings.userAgentString + " _dsbridge"
        }
        originalUserAgent = settings.userAgentString
    }

    fun setJsDialogTitle(title: String?) {
        this.jsDialogTitle = title
    }

    /**
     * 是否能够回退
     * @return true 或 false
     * */
    override fun canGoBack(): Boolean {
        // Runs the super call on the main handler through postTask and returns the captured
        // result; the !! throws if the task left the result null.
        return postTask(object : BlockingExecutor.ResultRunnable<Boolean?>() {
            override fun run() {
                result = super@YPWebView.canGoBack()
            }
        }).get()!!
    }

    /**
     * 是否能够前进
     * @return true 或 false
     * */
    override fun canGoForward(): Boolean {
        // Same blocking main-thread query as canGoBack.
        return postTask(object : BlockingExecutor.ResultRunnable<Boolean?>() {
            override fun run() {
                result = super@YPWebView.canGoForward()
            }
        }).get()!!
    }

    /**
     *  清理缓存
     *  @param includeDiskFiles boolean 是否清理磁盘文件
     *  */
    override fun clearCache(includeDiskFiles: Boolean) {
        // History and form data are cleared even when includeDiskFiles is false; only the database
        // and directory deletion depend on the flag.
        super.clearCache(includeDiskFiles)
        super.clearHistory()
        super.clearFormData()
        if (!includeDiskFiles) return

        try {
            // Failures here are only printed, so the directory deletion below still runs.
            context.deleteDatabase("webview.db")
            context.deleteDatabase("webviewCache.db")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Two trees are removed: cacheDir/webviewCache and webCachePath (filesDir/webcache).
        // configureSettings sets webCachePath before it may call clearCache(true) itself.
        val webviewCacheDir = context.cacheDir.absolutePath + "/webviewCache"

        val appCachePath = File(webviewCacheDir)
        val webviewCacheDir2 = File(webCachePath)

        if (appCachePath.exists()) {
            deleteRecursively(appCachePath)
        }

        if (webviewCacheDir2.exists()) {
            deleteRecursively(webviewCacheDir2)
        }
    }

    /***
     * 回退
     */
    override fun goBack() {
        // When called off the main thread this returns before the navigation has happened.
        this.runOnMainThread(object : Runnable {
            override fun run() {
                super@YPWebView.goBack()
            }
        })
    }

    /***
     * 前进
     */
    override fun goForward() {
        this.runOnMainThread(object : Runnable {
            override fun run() {
                super@YPWebView.goForward()
            }
        })
    }
    /**
     * 加载 Url
     * @param url String
     * */
    override fun loadUrl(url: String?) {
        // A javascript: URL does not replace the page, so the pending queue is left alone. Any
        // other URL, including null, starts a fresh empty queue that lasts until the new page
        // calls dsinit.
        this@YPWebView.runOnMainThread(object : Runnable {
            override fun run() {
                if (url != null && url.startsWith("javascript:")) {
                    super@YPWebView.loadUrl(url)
                } else {
                    pendingCalls = arrayListOf<CallInfo>()
                    super@YPWebView.loadUrl(url)
                }
            }
        })
    }

    /**
     * Reloading also starts a fresh pending queue, just like a normal load.
     */
    override fun reload() {
        this.runOnMainThread(object : Runnable {
            override fun run() {
                pendingCalls = arrayListOf()
                super@YPWebView.reload()
            }
        })
    }

    /**
     * Same queue rule as the single-argument loadUrl, with the headers passed through.
     */
    override fun loadUrl(url: String?, additionalHttpHeaders: Map<String, String>) {
        this@YPWebView.runOnMainThread(object : Runnable {
            override fun run() {
                if (url != null && url.startsWith("javascript:")) {
                    super@YPWebView.loadUrl(url, additionalHttpHeaders)
                } else {
                    pendingCalls = arrayListOf()
                    super@YPWebView.loadUrl(url, additionalHttpHeaders)
                }
            }
        })
    }

    /**
     * Passing null clears the proxy but leaves the built-in client installed.
     */
    override fun setWebChromeClient(client: WebChromeClient?) {
        this.webChromeClientProxy = client
    }

    /**
     * WebView Option Settings
     * @param settings Map<String, Any?>
     * */
    private fun setOptions(settings: Map<String, Any?>) {
        // Only values of the expected type are applied; other types are ignored without notice.
        // Example: addUaInfo "X/1" sets the user agent to originalUserAgent + " X/1", while ""
        // leaves it unchanged.
        val allowCustomSchemeObject = settings["allowCustomScheme"]
        if (allowCustomSchemeObject != null) {
            if (allowCustomSchemeObject is Boolean) {
                options.allowCustomScheme = allowCustomSchemeObject
            }
        }

        val addUaInfoObj = settings["addUaInfo"]

        if (addUaInfoObj != null) {
            if (addUaInfoObj is String) {
                if (addUaInfoObj != "") {
                    options.addUaInfo = addUaInfoObj
                    this.settings.userAgentString =  originalUserAgent + " " + addUaInfoObj
                }
            }
        }

        val clearCacheObj = settings["clearCache"]
        if (clearCacheObj != null) {
            if (clearCacheObj is Boolean) {
                // Clears only when the option changes from false to true, so sending true again
                // later does not clear a second time.
                if (clearCacheObj && !options.clearCache) {
                    options.clearCache = true
                    clearCache(true)
                }
            }
        }
    }



    /**
     * Runs in every constructor, before bindCallbacks can pass options, so it reflects the
     * WebViewSettings values present at construction.
     */
    internal fun configureSettings() {
        webCachePath = context.filesDir.absolutePath + "/webcache"

        settings.javaScriptEnabled = options.javaScriptEnabled
        settings.javaScriptCanOpenWindowsAutomatically = options.javaScriptCanOpenWindows
        settings.builtInZoomControls = options.builtInZoom
        settings.displayZoomControls = options.displayZoomControls
        settings.allowFileAccess = options.allowFileAccess
        settings.setAppCachePath(webCachePath)
        settings.setAppCacheEnabled(false)
        settings.cacheMode = WebSettings.LOAD_DEFAULT

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.safeBrowsingEnabled = options.safeBrowsingEnabled
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.mediaPlaybackRequiresUserGesture = options.mediaPlaybackRequiresUserGesture
        }
        settings.databaseEnabled = options.databaseEnabled
        settings.domStorageEnabled = options.domStorageEnabled
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = options.useWideViewPort
        settings.setSupportZoom(options.supportZoom)
        settings.setTextZoom(options.textZoom)

        if (options.transparentBackground) {
            setBackgroundColor(Color.TRANSPARENT)
        }

        // Third-party cookies are accepted on Lollipop and above whatever the options say.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
        }

        // An empty or unrecognised mode string leaves the WebView's own mixed-content default in
        // place.
        if ((options.mixedContentMode != "") && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            if (options.mixedContentMode == "MIXED_CONTENT_COMPATIBILITY_MODE") {
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            } else if (options.mixedContentMode == "MIXED_CONTENT_ALWAYS_ALLOW") {
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            } else if (options.mixedContentMode == "MIXED_CONTENT_NEVER_ALLOW") {
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote inspection and the bridge's error alerts are for debuggable builds only.
            Companion.applyDebugging(context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
        }

        // Plugin state is only set below KitKat; any value other than "on" or "off" gives
        // ON_DEMAND.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (options.pluginState == "on") {
                settings.setPluginState(WebSettings.PluginState.ON)
            } else if (options.pluginState == "off") {
                settings.setPluginState(WebSettings.PluginState.OFF)
            } else {
                settings.setPluginState(WebSettings.PluginState.ON_DEMAND)
            }
        }

        // At construction this clears the caches if the default options ask for it.
        if (options.clearCache) {
            clearCache(true)
        }
    }



    /**
     * The URL becomes a quoted JS string through callJs and is added as a link element in the
     * document head.
     */
    internal fun injectStylesheet(fileUrl: String) {
        callJs(fileUrl, "(function(d) { var c = d.createElement('link'); c.rel='stylesheet'; c.type='text/css'; c.href = %s; d.head.appendChild(c); })(document);")
    }

    /**
     * 加载本地 Url
     * @param url String
     * */
    fun loadAsset(url: String) {
        loadUrl("file:///android_asset/$url")
    }


    // 按 '.' 拆分为命名空间和方法名
    private fun splitMethodName(methodName: String): Array<String> {
        // Splits only at the first dot. "a.b.c" gives ["a", "b.c"], "foo" gives ["", "foo"] (the
        // default namespace), and ".foo" gives ["", "foo"].
        var pos = methodName.indexOf('.')
        val namespace: String
        val jsMethodName: String
        if (pos != -1) {
            namespace = methodName.substring(0, pos)
            jsMethodName = methodName.substring(pos + 1)
        } else {
            namespace = ""
            jsMethodName = methodName
        }
        return arrayOf(namespace, jsMethodName)
    }

    /**
     * Options are applied before the hooks. Every hook and initialHeaders is overwritten, so an
     * argument left out clears what was set before.
     */
    internal fun bindCallbacks(initialHeaders: Map<String, Any?>? = null,
                              optionsMap: Map<String, Any?>? = null,
                              onWebViewCreated: ((httpPort: Int, socksPort: Int) -> Int?)? = null,
                              onLoadStart: (() -> Boolean?)? = null,
                              onLoadError: ((url: String?, code: Int?, description: String?) -> Unit)? = null,
                              onHttpError: ((url: String, code: Int?, reason: String?) -> Unit)? = null,
                              onConsoleMessage: ((consoleMessage: ConsoleMessage?) -> Unit)? = null,
                              onProgressChanged: ((progress: Int) -> Unit)? = null,
                              onPageFinished: ((url: String?) -> Unit)? = null,
                              onReceivedTitle: ((title: String) -> Unit)?  = null,
                              onShowCustomView: ((view: View, callback: CustomViewCallback) -> Unit)?  = null,
                              onHideCustomView: (() -> Unit)?  = null,
                              onDownloadFile: ((url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) -> Unit)?  = null,
                              onLongClick: ((extra: String?, type: String?) -> Unit)?  = null) {

        if (optionsMap != null) {
            this.setOptions(optionsMap)
        }
        this.initialHeaders = initialHeaders

        this.onWebViewCreated = onWebViewCreated
        this.onLoadStart = onLoadStart
        this.onLoadError = onLoadError
        this.onHttpError = onHttpError
        this.onConsoleMessage = onConsoleMessage
        this.onProgressChanged = onProgressChanged
        this.onPageFinished = onPageFinished
        this.onReceivedTitle = onReceivedTitle
        this.onShowCustomView = onShowCustomView
        this.onHideCustomView = onHideCustomView
        this.onDownloadFile = onDownloadFile
        this.onLongClick = onLongClick

    }

    internal fun evalForResult(script: String) {
        // The script goes into eval as a string literal, and the result is passed through
        // JSON.stringify in the page.
        callJs(script, "(function(){return JSON.stringify(eval(%s));})();")
    }

    /**
     * The content is quoted by callJs and placed in a style element added to document.body.
     */
    internal fun injectStyle(content: String) {
        callJs(content, "(function(d) { var c = d.createElement('style'); c.innerHTML = %s; d.body.appendChild(c); })(document);")
    }

    /**
     * Serialises as {"method","callbackId","data"}; data is a String, so it travels as a JSON
     * string, not a nested object.
     */
    internal class CallInfo {
        var data: String? = null
        var callbackId: Int = 0
        var method: String? = null

        override fun toString(): String {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("method", this.method)
                jsonObject.put("callbackId", this.callbackId)
                jsonObject.put("data", this.data)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return jsonObject.toString()
        }
    }

    /**
     * Called from dsinit on the bridge thread and locked on the view. Each call is sent through
     * runScript, and the list is then set to null, so later dsinit calls do nothing until the next
     * load.
     */
    private fun flushPendingCalls() {
        synchronized(this@YPWebView) {
            if (pendingCalls != null) {
                for (callInfo in pendingCalls!!) {
                    this.dispatchMessage(callInfo)
                }
                pendingCalls = null
            }
        }
    }

    private fun dispatchMessage(callInfo: CallInfo) {
        // Wraps the CallInfo JSON as the argument to the page's _handleMessageFromNative.
        val js = String.format("window._handleMessageFromNative(%s)", callInfo.toString())
        this.runScript(js)
    }

    /**
     * A null namespace becomes ""; a null object is ignored and leaves any existing entry in
     * place.
     */
    internal fun addJavascriptObject(`object`: Any?, namespace: String?) {
        var namespace = namespace
        if (namespace == null) namespace = ""
        if (`object` != null) {
            bridgeObjects[namespace] = `object`
        }
    }

    /**
     * Putting the content into a JSONArray and cutting off the brackets leaves an escaped JS
     * string literal. Example: a"b becomes ["a\"b"], then "a\"b", which replaces %s in the
     * wrapper. A null wrapper runs the content as is.
     */
    private fun callJs(content: String, wrapper: String?) {
        var script = content
        if (wrapper != null) {
            val jsArr = JSONArray()
            jsArr.put(script)
            val arrStr = jsArr.toString()
            val uriStr = arrStr.substring(1, arrStr.length - 1)
            script = String.format(wrapper, uriStr)
        }
        this.runScript(script)
    }

    internal inner class InnerJavascriptInterface {
        /**
         * Always logs; the page alert is shown only while the shared debug flag is on, with the
         * text made safe by JSONObject.quote.
         */
        internal fun logAndAlert(err: String): Unit {
            Log.d(AppState.logTag, err)
            if (Companion.isDebugEnabled()) {
            this@YPWebView.runScript(
                String.format("alert(%s)", JSONObject.quote("DEBUG ERR MSG:\n".plus(err)))
            )
        }

        }

        /**
         * Runs on the WebView's bridge thread, not the main thread. It returns {"code":-1} on
         * every failure path and {"code":0,...} for a successful synchronous call.
         */
        @Keep
        @JavascriptInterface
        fun call(methodName: String, argStr: String?): String {
            var objectName = methodName
            // The trim removes leading and trailing characters up to and including the space
            // character, which covers control characters.
            objectName = objectName.trim({ it <= ' ' })
            var methodName: String

            val nameStr = splitMethodName(objectName)
            objectName = nameStr[0]
            methodName = nameStr[1]
            var jsonRet = JSONObject()
            var arg: Any? = null
            var callback: String? = null
            val returnValue: JSONObject

            var obj = bridgeObjects[objectName]
            try {
                jsonRet.put("code", -1)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            if (obj == null) {
                logAndAlert("Js bridge  called, but can't find a corresponded JavascriptInterface object , please check your code!")
                return jsonRet.toString()
            }
            try {
                returnValue = JSONObject(argStr)
                // "_dscbstub" names the page-side function for async answers. When "data" is
                // missing, the method receives null.
                if (returnValue.has("_dscbstub")) {
                    callback = returnValue.getString("_dscbstub")
                }
                if (returnValue.has("data")) {
                    arg = returnValue.get("data")
                }
            } catch (e: JSONException) {
                val error = String.format("The argument of \"%s\" must be a JSON object string!", methodName)
                logAndAlert(error)
                e.printStackTrace()
                return jsonRet.toString()
            }

            var method: Method? = null
            var asyn = false
            try {
                // The two-argument (Object, ResultCallback) signature is tried first and marks the
                // call as async; otherwise the one-argument form is used. getMethod finds only
                // public methods whose parameter types match exactly, so foo(JSONObject) is not
                // found.
                method = obj.javaClass.getMethod(methodName, *arrayOf<Class<*>>(Any::class.java, ResultCallback::class.java))
                asyn = true
            } catch (ex: Exception) {
            }

            try {
                if (method == null) {
                    method = obj.javaClass.getMethod(methodName, *arrayOf<Class<*>>(Any::class.java))
                }
            } catch (ex: Exception) {
            }

            if (method == null) {
                val error = "Not find method \"$methodName\" implementation! please check if the  signature or namespace of the method is right "
                logAndAlert(error)
                return jsonRet.toString()
            }

            // On API 17 and above, only methods carrying @JavascriptInterface are invoked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                val annotation = method.getAnnotation(JavascriptInterface::class.java)
                if (annotation == null) {
                    val error = "Method $methodName is not invoked, since  it is not declared with JavascriptInterface annotation! "
                    logAndAlert(error)
                    return jsonRet.toString()
                }
            }

            method.isAccessible = true
            try {
                if (!asyn) {
                    // JSONObject.put with a null value removes the key, so a null return gives
                    // {"code":0} with no data.
                    val ret = method.invoke(obj, arg)
                    jsonRet.put("code", 0)
                    jsonRet.put("data", ret)
                    return jsonRet.toString()
                } else {
                    // For async calls the immediate return value keeps code -1; the real value
                    // reaches the page through the callback script.
                    val cb = callback

                    val completionHandler = object : ResultCallback<Any> {
                        override fun onResult(retValue: Any) {
                            complete(retValue, true)
                        }

                        // Builds window["cb"]({"code":0,"data":...}.data) and, when complete,
                        // deletes the function afterwards. onResult always passes true, so the
                        // page callback is removed after its first answer. Without a callback name
                        // nothing is sent.
                        private fun complete(retValue: Any?, complete: Boolean) {
                            try {
                                val jsonRet = JSONObject()
                                jsonRet.put("code", 0)
                                jsonRet.put("data", retValue)
                                if (cb != null) {
                                    val cbName = JSONObject.quote(cb)
                                    var script = String.format(
                                        "window[%s](%s.data);",
                                        cbName,
                                        jsonRet.toString()
                                    )
                                    if (complete) {
                                        script += "delete window[${cbName}]"
                                    }
                                    this@YPWebView.runScript(script)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                    // The handler may be called from any thread; runScript moves the script to the
                    // main thread.
                    method.invoke(obj, arg, completionHandler)

                }
            } catch (ex: Exception) {
                // This covers wrong argument types and exceptions thrown inside the target method;
                // the caller gets code -1.
                ex.printStackTrace()
                val error = String.format(
                    "Call failed：The parameter of \"%s\" in Java is invalid.",
                    methodName
                )
                logAndAlert(error)
            }

            return jsonRet.toString()
        }
    }

    /**
     * Every method of this object takes one argument, so call() finds them through the
     * one-argument lookup under namespace "_dsb".
     */
    private fun registerBridge() {
        val dsInternalApi = object {
            @Keep
            @JavascriptInterface
            fun closePage(`object`: Any): String? {
                // The listener decides whether to close, and closing is the default. Only an
                // Activity context gets onBackPressed. The null return makes the bridge answer
                // {"code":0}.
                this@YPWebView.runOnMainThread(object : Runnable {
                    override fun run() {
                        var finish = true
                        if (closeListener != null) {
                            finish = closeListener!!.onClose()
                        }
                        if (finish && context is Activity) {
                            (context as Activity).onBackPressed()
                        }
                    }
                })

                return null
            }

            @Keep
            @JavascriptInterface
            fun disableJavascriptDialogBlock(`object`: Any) {
                // Data that is not a JSON object fails the cast, and call() reports it as code -1.
                // Example: {"disable":true} sets alertBoxBlock to false.
                val typedArgs = `object` as JSONObject
                alertBoxBlock = !typedArgs.getBoolean("disable")
            }

            @Keep
            @JavascriptInterface
            fun dsinit(unuse: Any?) {
                // The page's ready signal; it sends every call queued since the last load.
                flushPendingCalls()
            }

            @Keep
            @JavascriptInterface
            fun returnValue(args: Any?) {
                // Handles answers to native-initiated calls, keyed by "id". Several values can
                // arrive for one id until "complete" is true; an unknown id is ignored. A missing
                // id or complete only prints the JSONException.
                this@YPWebView.runOnMainThread(object : Runnable {
                    override fun run() {
                        var returnValue: Any? = null

                        val typedArgs = args as JSONObject
                        try {
                            val id = typedArgs.getInt("id")
                            val isCompleted = typedArgs.getBoolean("complete")
                            // Unchecked cast; the listener receives whatever type org.json
                            // produced for "data".
                            val cb = callbacks[id] as ValueListener<Any?>?
                            if (typedArgs.has("data")) {
                                returnValue = typedArgs.get("data")
                            }
                            if (cb != null) {
                                cb.onValue(returnValue)
                                if (isCompleted) {
                                    callbacks.remove(id)
                                }
                            }

                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    }
                })

            }

            @Keep
            @JavascriptInterface
            fun hasNativeMethod(args: Any): Boolean {
                // Uses the same lookup rules as call(). "all" matches either form, "asyn" only the
                // two-argument form and "syn" only the one-argument form; foo(Any, ResultCallback)
                // with "syn" gives false. A missing name or type throws, and call() reports code
                // -1.
                val typedArgs = args as JSONObject
                val nameStr = typedArgs.getString("name").trim { it <= ' ' }
                val type = typedArgs.getString("type").trim { it <= ' ' }
                val methodName = splitMethodName(nameStr)
                val obj = bridgeObjects[methodName[0]]
                if (obj != null) {
                    var asyn = false
                    var method: Method? = null

                    try {
                        method = obj.javaClass.getMethod(methodName[1], *arrayOf<Class<*>>(Any::class.java, ResultCallback::class.java))
                        asyn = true

                    } catch (ex: Exception) {}

                    try {
                        if (method == null) {
                            method = obj.javaClass.getMethod(methodName[1], *arrayOf<Class<*>>(Any::class.java))
                        }
                    } catch (ex: Exception) {}

                    if (method != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                            && method.getAnnotation(JavascriptInterface::class.java) == null) {
                            return false
                        }
                        if (type == "all" || asyn && type == "asyn" || !asyn && type == "syn") {
                            return true
                        }
                    }
                }

                return false
            }
        }

        // Names such as "_dsb.dsinit" resolve to this object through splitMethodName.
        this.addJavascriptObject(dsInternalApi, "_dsb")
    }





    /**
     * Consulted by closePage on the main thread.
     */
    internal interface CloseListener {
        /**
         * onClose
         *
         * @return true to close webView, otherwise not finish the Activity with this WebView.
         */
        fun onClose(): Boolean
    }
    /**
     * Runs inline on the main thread, otherwise posts; a posted runnable runs after the calling
     * method has already returned.
     */
    private fun runOnMainThread(runnable: Runnable): Unit {
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        runnable.run()
                    } else {
                        mainHandler.post(runnable)
                    }
    }
    internal fun injectScript(fileUrl: String) {
        // The URL is quoted by callJs and loaded through a script element added to document.body.
        this.callJs(fileUrl, "(function(d) { var c = d.createElement('script'); c.src = %s; d.body.appendChild(c); })(document);")
    }
    internal fun runScript(script: String) {
        // Every bridge reply and injection goes through here, so scripts always run on the main
        // thread.
        this@YPWebView.runOnMainThread(object : Runnable {
            override
            fun run() {
                this@YPWebView.evaluateJavascript(script)
            }
        })

    }
    private fun <T> postTask(task: BlockingExecutor.ResultRunnable<T?>): BlockingExecutor.BlockingResult<T?> {
        return BlockingExecutor.postAndWait(this.mainHandler, task)
    }

    /**
     * Before KitKat this uses a javascript: URL through super.loadUrl, which skips the overridden
     * loadUrl and so leaves the pending queue alone.
     */
    private fun evaluateJavascript(script: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            super.evaluateJavascript(script, null)
        } else {
            super.loadUrl("javascript:$script")
        }
    }

    /**
     * Depth-first: the children are deleted before their directory.
     */
    private fun deleteRecursively(file: File) {
        if (file.exists()) {
            if (file.isFile) {
                file.delete()
            }
            else {
                if (file.isDirectory) {
                    val files = file.listFiles()
                    for (f in files!!) {
                        deleteRecursively(f)
                    }
                }
            }
            file.delete()
        } else {
            Log.e("Webview", "delete file no exists " + file.absolutePath)
        }
    }

    companion object {
        /**
         * Starts as true and is shared by every instance; configureSettings replaces it with the
         * debuggable flag on API 19 and above.
         */
        private var debugEnabled = true
        /**
         * Read in the constructors, so a change affects only views created afterwards.
         */
        var bridgeName = "_dsbridge"
        private fun setDebugEnabled(enabled: Boolean) {
            Companion.debugEnabled = enabled
        }

        fun isDebugEnabled(): Boolean {
            return debugEnabled
        }

         /**
          * setWebContentsDebuggingEnabled is static and covers every WebView in the process, and
          * the flag is shared, so the most recently configured view decides both.
          */
         fun applyDebugging(enabled: Boolean) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        WebView.setWebContentsDebuggingEnabled(enabled)
                    }
                    Companion.setDebugEnabled(enabled)
        }

    }



}
