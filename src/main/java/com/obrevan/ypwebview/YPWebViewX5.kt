/*
 * Wraps the SDK WebView with a dsBridge-style JavaScript bridge. Pages call
 * InnerJavascriptInterface.call with a "namespace.method" name; the name is looked up by
 * reflection on objects registered through addJsObject, and the method answers either directly or
 * later through a window callback script. Construction installs the internal chrome, page,
 * download and long-press clients, applies settings from options, registers the built-in "_dsb"
 * namespace and then records the user agent. Each navigation resets pendingMessages to an empty
 * list, and the page's dsinit call flushes that list through window._handleMessageFromNative.
 * Navigation and script calls are moved to the main thread through mainHandler, while canGoBack
 * and canGoForward block until the main thread answers.
 */
package com.obrevan.ypwebview

import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import app.action.AppState
import app.webview.BlockingExecutor
import app.webview.ResultCallback
import app.webview.ValueListener
import app.webview.WebViewSettings
import app.webview.X5DownloadListener
import app.webview.X5LongClickListener
import app.webview.X5WebViewClient
import com.tencent.smtt.export.external.interfaces.ConsoleMessage
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import org.json.JSONException
import org.json.JSONObject
import java.io.File

class YPWebViewX5 @JvmOverloads constructor(
  context: Context
) : WebView(context) {
  companion object {
    /**
     * Name under which InnerJavascriptInterface is exposed to page scripts on API 17 and above.
     */
    private var jsBridgeName = "_dsbridge"
    /**
     * Shared by every instance because it lives in the companion. Each new view's applySettings
     * overwrites it from the app's debuggable flag, so the true default only holds until the first
     * view is built.
     */
    private var debugEnabled = true
    /**
     * Switches two things together: remote inspection of web contents, and the page alerts that
     * logMessage shows for bridge errors.
     */
    fun setDebugEnabled(enabled: Boolean) {
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
        WebView.setWebContentsDebuggingEnabled(enabled)
      }
      debugEnabled = enabled
    }
  }

  /**
   * Host hooks. Each is null until configure sets it, and configure assigns every one, so an
   * argument left out of a later configure call resets that hook to null.
   */
  var onWebViewCreated: ((Int, Int) -> Int)? = null
  var onLoadStart: (() -> Boolean)? = null
  var onLoadError: ((String?, Int?, String?) -> Unit)? = null
  var onHttpError: ((String, Int?, String?) -> Unit)? = null
  var onConsoleMessage: ((ConsoleMessage?) -> Unit)? = null
  var onProgressChanged: ((Int) -> Unit)? = null
  var onPageFinished: ((String?) -> Unit)? = null
  var onReceivedTitle: ((String) -> Unit)? = null
  var onShowCustomView: ((View, IX5WebChromeClient.CustomViewCallback) -> Unit)? = null
  var onHideCustomView: (() -> Unit)? = null
  var onDownloadFile: ((String?, String?, String?, String?, Long) -> Unit)? = null
  var onLongClick: ((String?, String?) -> Unit)? = null

  private var webViewClient: X5WebViewClient = X5WebViewClient(this)
  private var webChromeClient = YPWebChromeClientX5(this)
  /**
   * Returns the internal client even after setWebChromeClient is called, because the override
   * below only stores the caller's client as a proxy.
   */
  override fun getWebChromeClient(): YPWebChromeClientX5 = webChromeClient
  var options = WebViewSettings()
  var originalUserAgent: String = ""
  /**
   * Filled in by applySettings before clearCache can run, so that clearCache(true) deletes the
   * right directory.
   */
  private var webCachePath: String = ""
  /**
   * Namespace-to-object registry used by call and hasNativeMethod. The empty-string key holds
   * objects registered without a namespace.
   */
  private val jsObjects = HashMap<String, Any>()
  /**
   * A client passed to setWebChromeClient ends up here instead of being installed, so the chrome
   * client set in init stays in place.
   */
  internal var webChromeClientProxy: com.tencent.smtt.sdk.WebChromeClient? = null
  private val mainHandler = Handler(Looper.getMainLooper())
  @Volatile
  internal var alertBoxBlock: Boolean = true
  internal var jsDialogTitle: String? = null
  private var closeListener: CloseListener? = null
  /**
   * Null means no queue is active. loadUrl and reload set a fresh empty list, and
   * flushPendingMessages dispatches its contents and sets it back to null.
   */
  private var pendingMessages: ArrayList<JsMessage>? = null
  var initialHeaders: Map<String, Any?>? = null
  /**
   * Keyed by the id that returnValue reads from the page. An entry is removed once a result
   * arrives with complete set to true.
   */
  private val callbacks: MutableMap<Int, ValueListener<Any?>> = LinkedHashMap()

  internal var innerJavascriptInterface = InnerJavascriptInterface()

  init {
    // super is called because this class overrides setWebChromeClient to only store a proxy;
    // calling the override would never install the internal client.
    super.setWebChromeClient(webChromeClient)
    super.setWebViewClient(webViewClient)
    super.setDownloadListener(X5DownloadListener(this))
    super.setOnLongClickListener(X5LongClickListener(this))
    applySettings()
    // Runs after applySettings, so the "_dsb" namespace exists before any page can load.
    injectBridge()
    // dsBridge: add native object
    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
      super.addJavascriptInterface(innerJavascriptInterface, jsBridgeName)
    } else {
      settings.userAgentString = settings.userAgentString + " _dsbridge"
    }
    // Captured after the optional tag is added. setOptions builds every custom user agent from
    // this base, so a second addUaInfo replaces the first instead of stacking: base "X" with
    // "app/1" gives "X app/1", and a later "app/2" gives "X app/2".
    originalUserAgent = settings.userAgentString
  }

  override fun canGoBack(): Boolean {
    // The SDK call runs on the main thread while this thread waits for the result.
    val result: BlockingExecutor.BlockingResult<Boolean> = executeAsync(object : BlockingExecutor.ResultRunnable<Boolean>() {
      override fun run() {
        result = super@YPWebViewX5.canGoBack()
      }
    })
    return result.get()!!
  }

  override fun canGoForward(): Boolean {
    val result: BlockingExecutor.BlockingResult<Boolean> = executeAsync(object : BlockingExecutor.ResultRunnable<Boolean>() {
      override fun run() {
        result = super@YPWebViewX5.canGoForward()
      }
    })
    return result.get()!!
  }

  /**
   * Always clears the SDK cache, history and form data. The databases and the two cache
   * directories are deleted only when includeDiskFiles is true.
   */
  override fun clearCache(includeDiskFiles: Boolean) {
    super.clearCache(includeDiskFiles)
    super.clearHistory()
    super.clearFormData()
    if (!includeDiskFiles) return
    try {
      context.deleteDatabase("webview.db")
      context.deleteDatabase("webviewCache.db")
    } catch (ex: Exception) {
      ex.printStackTrace()
    }
    val appCacheDir = File(webCachePath)
    val webviewCacheDir = File(context.cacheDir.absolutePath + "/webviewCache")
    if (webviewCacheDir.exists()) {
      deleteRecursively(webviewCacheDir)
    }
    if (appCacheDir.exists()) {
      deleteRecursively(appCacheDir)
    }
  }

  override fun goBack() {
    // When called off the main thread, the navigation is only posted, so it has not happened yet
    // when goBack returns.
    runOnMainThread { super.goBack() }
  }

  override fun goForward() {
    runOnMainThread { super.goForward() }
  }

  fun flushPendingMessages() {
    // Locks on the view so the list is not dispatched twice by concurrent dsinit calls.
    synchronized(this) {
      pendingMessages?.let { list ->
        for (msg in list) {
          dispatchMessage(msg)
        }
        pendingMessages = null
      }
    }
  }

  /**
   * Only init calls this, so it reads the default WebViewSettings. Later changes to options are
   * not applied here; setOptions handles just allowCustomScheme, addUaInfo and clearCache.
   */
  private fun applySettings() {
    val appCachePath: String = context.filesDir.absolutePath + "/webcache"
    webCachePath = appCachePath
    settings.javaScriptEnabled = options.javaScriptEnabled
    settings.javaScriptCanOpenWindowsAutomatically = options.javaScriptCanOpenWindows
    settings.builtInZoomControls = options.builtInZoom
    settings.displayZoomControls = options.displayZoomControls
    settings.allowFileAccess = options.allowFileAccess
    settings.setAppCachePath(appCachePath)
    settings.setAppCacheEnabled(false)
    settings.cacheMode = WebSettings.LOAD_DEFAULT
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
      settings.mediaPlaybackRequiresUserGesture = options.mediaPlaybackRequiresUserGesture
    }
    settings.databaseEnabled = options.databaseEnabled
    settings.domStorageEnabled = options.domStorageEnabled
    settings.loadWithOverviewMode = true
    settings.useWideViewPort = options.useWideViewPort
    settings.setSupportZoom(options.supportZoom)
    settings.textZoom = options.textZoom
    if (options.transparentBackground) setBackgroundColor(Color.TRANSPARENT)
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
    }
    // Mixed-content strings other than the three names below leave the SDK default unchanged.
    if (options.mixedContentMode.isNotEmpty() && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      when (options.mixedContentMode) {
        "MIXED_CONTENT_COMPATIBILITY_MODE" -> settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        "MIXED_CONTENT_ALWAYS_ALLOW" -> settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        "MIXED_CONTENT_NEVER_ALLOW" -> settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW
      }
    }
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
      // Remote inspection and the bridge's error alerts are for debuggable builds only.
      YPWebViewX5.setDebugEnabled(context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
    }
    @Suppress("DEPRECATION")
    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
      // Only "on" and "off" are recognised; any other value, including empty, gives ON_DEMAND.
      if (options.pluginState == "on") {
        settings.pluginState = WebSettings.PluginState.ON
      } else if (options.pluginState == "off") {
        settings.pluginState = WebSettings.PluginState.OFF
      } else {
        settings.pluginState = WebSettings.PluginState.ON_DEMAND
      }
    }
    // Placed last so that webCachePath is already set when clearCache(true) deletes directories.
    if (options.clearCache) {
      clearCache(true)
    }
  }

  override fun loadUrl(url: String?) {
    runOnMainThread {
      // javascript: URLs keep the current queue, so running a script does not discard messages
      // waiting for the page's dsinit.
      if (url != null && url.startsWith("javascript:")) {
        super.loadUrl(url)
        return@runOnMainThread
      }
      // A new page starts with an empty queue that is flushed when its dsinit call arrives.
      pendingMessages = ArrayList<JsMessage>()
      super.loadUrl(url)
    }
  }

  override fun reload() {
    runOnMainThread {
      pendingMessages = ArrayList<JsMessage>()
      super.reload()
    }
  }

  fun setJsDialogTitle(title: String?) {
    jsDialogTitle = title
  }

  private fun setOptions(opts: Map<String, Any?>) {
    (opts["allowCustomScheme"] as? Boolean)?.let { options.allowCustomScheme = it }
    (opts["addUaInfo"] as? String)?.let {
      // An empty string is ignored and leaves the current user agent as it is.
      if (it != "") {
        options.addUaInfo = it
        settings.userAgentString = "$originalUserAgent $it"
      }
    }
    (opts["clearCache"] as? Boolean)?.let {
      // Cache clearing happens at most once per view: after options.clearCache becomes true, later
      // true values are ignored.
      if (it && !options.clearCache) {
        options.clearCache = true
        clearCache(true)
      }
    }
  }

  private fun injectBridge() {
    addJsObject(object {
      @JavascriptInterface
      @androidx.annotation.Keep
      fun returnValue(o: Any?) {
        // Moved to the main thread, so callbacks and their listeners are only touched there. A
        // JSON error is printed and the rest of the result is dropped.
        runOnMainThread {
          val result = o as JSONObject
          try {
            val id = result.getInt("id")
            val completed = result.getBoolean("complete")
            val listener = callbacks[id]
            // Absent data becomes null instead of throwing.
            val value = if (result.has("data")) result["data"] else null

            if (listener != null) {
              listener.onValue(value)
              if (completed) {
                callbacks.remove(id)
              }
            }
          } catch (e: JSONException) {
            e.printStackTrace()
          }
        }
      }

      @JavascriptInterface
      @androidx.annotation.Keep
      fun disableJavascriptDialogBlock(o: Any) {
        val jsonObject = o as JSONObject
        // {"disable":true} turns off dialog blocking; false turns it back on.
        alertBoxBlock = !jsonObject.getBoolean("disable")
      }

      @JavascriptInterface
      @androidx.annotation.Keep
      fun dsinit(`object`: Any?) {
        // The page calls this once its bridge script is ready, which releases messages queued
        // since the last navigation.
        flushPendingMessages()
      }

      @JavascriptInterface
      @androidx.annotation.Keep
      fun closePage(`object`: Any): String? {
        // The closing work is posted, so this method returns null before the listener or
        // onBackPressed runs. A listener returning false cancels the close.
        runOnMainThread {
          closeListener?.let {
            if (!it.onClose()) {
              return@runOnMainThread
            }
          }
          if (context is Activity) {
            (context as Activity).onBackPressed()
          }
        }
        return null
      }

      @JavascriptInterface
      @androidx.annotation.Keep
      fun hasNativeMethod(args: Any): Boolean {
        val jsonObject = args as JSONObject
        val name = jsonObject.getString("name").trim { it <= ' ' }
        val type = jsonObject.getString("type").trim { it <= ' ' }
        val methodName = splitMethodName(name)[1]
        val namespace = splitMethodName(name)[0]
        val jsObject = jsObjects[namespace]
        if (jsObject != null) {
          var asyn = false
          var method: java.lang.reflect.Method? = null
          try {
            // The asynchronous signature is tried first, so when both exist the method counts as
            // asynchronous.
            method = jsObject.javaClass.getMethod(methodName, Any::class.java, ResultCallback::class.java)
            asyn = true
          } catch (e: Exception) {
            try {
              method = jsObject.javaClass.getMethod(methodName, Any::class.java)
            } catch (e1: Exception) {
            }
          }
          if (method != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
              if (method.getAnnotation(JavascriptInterface::class.java) == null) return false
            }
            if ("all" == type || (asyn && "asyn" == type) || (!asyn && "syn" == type)) {
              return true
            }
          }
        }
        return false
      }
    }, "_dsb")
  }

  override fun loadUrl(url: String?, additionalHttpHeaders: MutableMap<String, String>) {
    runOnMainThread {
      if (url != null && url.startsWith("javascript:")) {
        super.loadUrl(url, additionalHttpHeaders)
        return@runOnMainThread
      }
      pendingMessages = ArrayList<JsMessage>()
      super.loadUrl(url, additionalHttpHeaders)
    }
  }

  override fun setWebChromeClient(client: WebChromeClient?) {
    // Stored without calling super; see the init block for why the internal client stays
    // installed.
    webChromeClientProxy = client
  }

  interface CloseListener {
    fun onClose(): Boolean
  }

  fun runScript(script: String) {
    runOnMainThread { evaluateJavascript(script) }
  }

  /**
   * Splits at the first dot only: "_dsb.returnValue" gives ["_dsb", "returnValue"], "a.b.c" gives
   * ["a", "b.c"], and "foo" gives ["", "foo"], which maps to the unnamed namespace.
   */
  private fun splitMethodName(method: String): Array<String> {
    val pos = method.indexOf('.')
    var obj = ""
    var methodName = method
    if (pos != -1) {
      obj = method.substring(0, pos)
      methodName = method.substring(pos + 1)
    }
    return arrayOf(obj, methodName)
  }

  class JsMessage {
    var callbackId: Int = 0
    var method: String? = null
    var data: String? = null
    /**
     * Serialises to {"method":...,"callbackId":...,"data":...}. org.json drops a key whose value
     * is null, so a null method or data is left out.
     */
    override fun toString(): String {
      val jo = JSONObject()
      try {
        jo.put("method", method)
        jo.put("callbackId", callbackId)
        jo.put("data", data)
      } catch (e: JSONException) {
        e.printStackTrace()
      }
      return jo.toString()
    }
  }

  inner class InnerJavascriptInterface {

    private fun logMessage(msg: String) {
      Log.d(AppState.logTag, msg)
      if (debugEnabled) {
        // JSONObject.quote escapes the message into a JavaScript string literal, so quotes or
        // newlines in it cannot break the alert script.
        val logJs = String.format("alert(%s)", JSONObject.quote("DEBUG ERR MSG:\n" + msg))
        runScript(logJs)
      }
    }

    @JavascriptInterface
    @androidx.annotation.Keep
    fun call(methodName: String, argStr: String?): String {
      val methodNameStr = splitMethodName(methodName.trim { it <= ' ' })
      val namespace = methodNameStr[0]
      val method = methodNameStr[1]
      val jsObject = jsObjects[namespace]
      val ret = JSONObject()
      try {
        ret.put("code", -1)
      } catch (e: JSONException) {
        e.printStackTrace()
      }
      if (jsObject == null) {
        logMessage("Js bridge  called, but can't find a corresponded JavascriptInterface object , please check your code!")
        return ret.toString()
      }
      var callback: String? = null
      var data: Any? = null
      try {
        // A null or non-object argument string throws JSONException here and is reported through
        // logMessage.
        val args = JSONObject(argStr)
        callback = if (args.has("_dscbstub")) args.getString("_dscbstub") else null
        data = if (args.has("data")) args["data"] else null
      } catch (e: JSONException) {
        val err = String.format("The argument of \"%s\" must be a JSON object string!", method)
        logMessage(err)
        e.printStackTrace()
        return ret.toString()
      }
      var m: java.lang.reflect.Method? = null
      var asyn = false
      try {
        // Same resolution order as hasNativeMethod: the asynchronous (Any, ResultCallback)
        // signature wins over (Any).
        m = jsObject.javaClass.getMethod(method, Any::class.java, ResultCallback::class.java)
        asyn = true
      } catch (e: Exception) {
        try {
          m = jsObject.javaClass.getMethod(method, Any::class.java)
        } catch (e1: Exception) {
        }
      }
      if (m == null) {
        logMessage(
          "Not find method \"" + method
            + "\" implementation! please check if the  signature or namespace of the method is right "
        )
        return ret.toString()
      }
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
        if (m.getAnnotation(JavascriptInterface::class.java) == null) {
          logMessage(
            "Method " + method + " is not invoked, since  it is not declared with JavascriptInterface annotation! "
          )
          return ret.toString()
        }
      }
      // Reflection is allowed here even when the declaring class is not public.
      m.isAccessible = true
      try {
        if (!asyn) {
          // Synchronous
          val retData = m.invoke(jsObject, data)
          ret.put("code", 0)
          ret.put("data", retData)
          return ret.toString()
        }
        // Asynchronous
        val finalCallback = callback
        m.invoke(jsObject, data, object : ResultCallback<Any> {
          override fun onResult(retValue: Any) {
            _sendCallbackResult(retValue, true)
          }

          // With callback "cb1" and completed true, this runs
          // window["cb1"]({"code":0,"data":...}.data);delete window["cb1"]. Without a callback
          // stub nothing is sent.
          private fun _sendCallbackResult(retValue: Any?, completed: Boolean) {
            try {
              val result = JSONObject()
              result.put("code", 0)
              result.put("data", retValue)
              if (finalCallback != null) {
                val callbackKey = JSONObject.quote(finalCallback)
                var script = String.format("window[%s](%s.data);", callbackKey, result.toString())
                if (completed) {
                  script += "delete window[" + callbackKey + "]"
                }
                runScript(script)
              }
            } catch (e: Exception) {
              e.printStackTrace()
            }
          }

        })
      } catch (e: Exception) {
        // Exceptions thrown while invoking the method, including from the method itself, end up
        // here and return code -1.
        e.printStackTrace()
        val err = String.format("Call failed：The parameter of \"%s\" in Java is invalid.", method)
        logMessage(err)
        return ret.toString()
      }
      return ret.toString()
    }
  }

  private fun dispatchMessage(m: JsMessage) {
    // Delivers one message to the page-side handler as its JSON form.
    runScript(String.format("window._handleMessageFromNative(%s)", m.toString()))
  }

  fun addJsObject(`object`: Any?, namespace: String?) {
    // A null namespace registers the object under the empty key. A null object is ignored and
    // keeps any earlier registration.
    val name = namespace ?: ""
    if (`object` != null) {
      jsObjects[name] = `object`
    }
  }

  fun evaluateJavascript(script: String) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // On API 19 and above the script's result is discarded. Older versions go through a
      // javascript: URL on super, which skips this class's loadUrl, so the queue is not reset and
      // there is no thread hop.
      super.evaluateJavascript(script, null)
    } else {
      super.loadUrl("javascript:$script")
    }
  }

  private fun deleteRecursively(file: File) {
    if (file.exists()) {
      // Children are deleted first so that the directory is empty when it is deleted itself.
      if (file.isFile) {
        file.delete()
      } else if (file.isDirectory) {
        for (child in file.listFiles()) {
          deleteRecursively(child)
        }
      }
      file.delete()
    } else {
      Log.e("Webview", "delete file no exists " + file.absolutePath)
    }
  }

  /**
   * setOptions runs before the hooks are assigned, so a clearCache option takes effect at once,
   * before any hook is set.
   */
  fun configure(
    initialHeaders: Map<String, Any?>? = null,
    options: Map<String, Any?>? = null,
    onWebViewCreated: ((Int, Int) -> Int)? = null,
    onLoadStart: (() -> Boolean)? = null,
    onLoadError: ((String?, Int?, String?) -> Unit)? = null,
    onHttpError: ((String, Int?, String?) -> Unit)? = null,
    onConsoleMessage: ((ConsoleMessage?) -> Unit)? = null,
    onProgressChanged: ((Int) -> Unit)? = null,
    onPageFinished: ((String?) -> Unit)? = null,
    onReceivedTitle: ((String) -> Unit)? = null,
    onShowCustomView: ((View, IX5WebChromeClient.CustomViewCallback) -> Unit)? = null,
    onHideCustomView: (() -> Unit)? = null,
    onDownloadFile: ((String?, String?, String?, String?, Long) -> Unit)? = null,
    onLongClick: ((String?, String?) -> Unit)? = null,
  ) {
    options?.let { setOptions(it) }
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

  private fun runOnMainThread(r: Runnable) {
    // Work already on the main thread runs inline and finishes before this returns; from other
    // threads it is queued and runs later.
    if (Looper.getMainLooper() == Looper.myLooper()) {
      r.run()
    } else {
      mainHandler.post(r)
    }
  }

  // Runs the task on the main thread and blocks until its result is available
  private fun <T> executeAsync(task: BlockingExecutor.ResultRunnable<T>): BlockingExecutor.BlockingResult<T> {
    return BlockingExecutor.postAndWait(mainHandler, task)
  }
}
