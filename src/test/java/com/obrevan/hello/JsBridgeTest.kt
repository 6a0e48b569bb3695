/*
 * Exercises the JS bridge registered as _dsbridge on both web engines, calling it as a page would
 * and checking what it answers, what runs and when. start() picks the engine through the config
 * and finds the system WebView, whose shadow records loads, history moves and evaluated script.
 * call() invokes the bridge from a separate thread and returns the JSON it answers. The action
 * itself is posted to the main looper and runs only when idle() is called. Each test repeats its
 * checks on both engines.
 */
package com.obrevan.hello

import android.webkit.JsResult
import android.webkit.WebView
import app.action.AppState
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obrevan.hello.TestSupport.idle
import com.obrevan.hello.TestSupport.startMain
import com.obrevan.hello.TestSupport.useConfig
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView

/** The JS bridge as a page calls it, on the system web view and on X5 (which wraps a system view here). */
@RunWith(RobolectricTestRunner::class)
class JsBridgeTest {
    private lateinit var main: MainActivity
    private lateinit var view: WebView // the system view the page runs in (X5's inner view for X5)
    /**
     * A getter, so it follows view to whatever the latest start() found.
     */
    private val web: ShadowWebView get() = shadowOf(view)

    /** Starts the app on one engine; the built-in config has X5. */
    private fun start(x5: Boolean) {
        // Setting x5 to null turns off the X5 engine that the built-in config enables.
        useConfig(if (x5) """{"browser": null}""" else """{"x5": null, "browser": null}""")
        main = startMain()
        // Drains every queued start so that later checks see only intents the bridge causes.
        while (shadowOf(main).nextStartedActivity != null) Unit // the permission request at start
        val tab = AppState.tabs[0]!!
        assertEquals(x5, tab.x5WebView != null)
        // Under X5 the inner view is cast to WebView, which holds because X5 wraps a system view
        // in these tests.
        view = tab.webView ?: tab.x5WebView!!.view as WebView
    }

    /** `_dsbridge.call(method, args)` from the page's (background) thread, through the registered object. */
    private fun call(method: String, args: String): String {
        // Fetched by the name the page uses, so the call goes through the same object the tab
        // registered.
        val bridge = web.getJavascriptInterface("_dsbridge")
        var answer = ""
        // The call method is found by reflection because the object's class is not known here.
        // Running it on another thread and joining matches a page's background call, so the
        // bridge's posted action cannot run inline.
        thread { answer = bridge.javaClass.getMethod("call", String::class.java, String::class.java).invoke(bridge, method, args) as String }.join()
        return answer
    }

    /**
     * The script the bridge evaluates to answer an async call: it passes data to the callback
     * named by _dscbstub, then deletes that callback. For example, success("cb1") passes "success"
     * to window["cb1"].
     */
    private fun success(cb: String) = """window["$cb"]({"code":0,"data":"success"}.data);delete window["$cb"]"""

    @Test
    fun pageCallRunsHomeOnTheMainThreadAndAnswersSuccess() {
        for (x5 in listOf(false, true)) {
            start(x5)
            AppState.tabs[0]!!.loadUrl("http://elsewhere.example/")
            call("jsapi.home", """{"data":{},"_dscbstub":"cb1"}""")
            // Just after call returns, the earlier load is still the last one, which shows the
            // action was posted and has not run yet.
            assertEquals("http://elsewhere.example/", web.lastLoadedUrl) // posted, not yet run
            idle()
            assertEquals("http://www.shop.example/", web.lastLoadedUrl)
            assertEquals(success("cb1"), web.lastEvaluatedJavascript)
        }
    }

    @Test
    fun everyJsApiMethodActs() {
        for (x5 in listOf(false, true)) {
            start(x5)
            // Two history entries give back and forward something to act on.
            listOf("http://www.shop.example/", "http://www.shop.example/2").forEach { web.pushEntryToHistory(it) }
            // linkedMapOf keeps insertion order, so the actions run as listed and home comes last.
            val checks = linkedMapOf<String, () -> Unit>(
                "back" to { assertEquals(1, web.goBackInvocations) },
                "forward" to { assertEquals(1, web.goForwardInvocations) },
                "reload" to { assertEquals(1, web.reloadInvocations) },
                "clearCache" to { assertTrue(web.wasClearCacheCalled()) },
                "scan" to { assertEquals(ScanActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className) },
                "share" to { assertTrue(ShadowDialog.getLatestDialog() is BottomSheetDialog) },
                "home" to { assertEquals("http://www.shop.example/", web.lastLoadedUrl) })
            AppState.tabs[0]!!.loadUrl("http://elsewhere.example/")
            for ((name, check) in checks) {
                call("jsapi.$name", """{"data":{},"_dscbstub":"cb_$name"}""")
                // Checked before idle(), so scan in particular must not have started an activity
                // yet.
                assertNull(shadowOf(main).peekNextStartedActivity()) // the action waits for the main thread
                idle()
                check()
                assertEquals(success("cb_$name"), web.lastEvaluatedJavascript)
            }
        }
    }

    @Test
    fun badCallsAnswerCodeMinusOneAndRunNothing() {
        for (x5 in listOf(false, true)) {
            start(x5)
            AppState.tabs[0]!!.loadUrl("http://elsewhere.example/")
            // Covers an unknown namespace, an unknown method, a method that exists but is not
            // exposed, text that is not JSON, and a JSON array instead of an object.
            for ((method, args) in listOf("nope.home" to "{}", "jsapi.nope" to "{}",
                    "jsapi.equals" to """{"data":{}}""", // a method without @JavascriptInterface
                    "jsapi.home" to "not json", "jsapi.home" to "[1]")) {
                assertEquals("$method $args", """{"code":-1}""", call(method, args))
            }
            // idle() runs anything that was posted. The unchanged URL shows that none of the bad
            // calls queued an action.
            idle()
            assertEquals("http://elsewhere.example/", web.lastLoadedUrl)
            assertFalse(web.lastEvaluatedJavascript.orEmpty().contains("DEBUG ERR MSG")) // no debug alerts in a release build
        }
    }

    @Test
    fun internalApiAnswersAndActs() {
        for (x5 in listOf(false, true)) {
            start(x5)
            val has = { name: String, type: String -> call("_dsb.hasNativeMethod", """{"data":{"name":"$name","type":"$type"}}""") }
            val yes = """{"code":0,"data":true}"""
            val no = """{"code":0,"data":false}"""
            // jsapi.home counts as async only and _dsb.dsinit as sync only; type all matches
            // either.
            assertEquals(listOf(yes, no, yes), listOf("asyn", "syn", "all").map { has("jsapi.home", it) })
            assertEquals(listOf(no, yes, yes), listOf("asyn", "syn", "all").map { has("_dsb.dsinit", it) })
            assertEquals(listOf(no, no, no), listOf("jsapi.nope", "nope.home", "jsapi.equals").map { has(it, "all") })
            assertEquals("""{"code":0}""", call("_dsb.dsinit", """{"data":{}}"""))

            // JS dialogs wait for their button until the page switches the blocking off.
            var confirmed = 0
            // An alert as the engine would raise it. The receiver counts a confirmation only when
            // the result is confirmed without waiting for a button.
            val alert = { web.webChromeClient.onJsAlert(view, "u", "hi", JsResult(JsResult.ResultReceiver { confirmed++ })) }
            alert()
            assertEquals(0, confirmed)
            call("_dsb.disableJavascriptDialogBlock", """{"data":{"disable":true}}""")
            alert()
            assertEquals("x5 $x5", 1, confirmed)
            // With blocking back on, the third alert waits again and the count stays at 1.
            call("_dsb.disableJavascriptDialogBlock", """{"data":{"disable":false}}""")
            alert()
            assertEquals(1, confirmed)

            // closePage backs out: the page cannot go back, so the app leaves.
            assertEquals("""{"code":0}""", call("_dsb.closePage", """{"data":{}}"""))
            // closePage is posted as well, so the activity starts finishing only after idle().
            assertFalse(main.isFinishing)
            idle()
            assertTrue(main.isFinishing)
        }
    }
}
