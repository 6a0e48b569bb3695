package com.obrevan.hello

import android.app.Activity
import android.app.AlertDialog
import android.content.*
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.graphics.*
import android.graphics.drawable.*
import android.net.Uri
import android.os.Looper
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN
import android.webkit.*
import android.widget.*
import app.action.*
import com.obrevan.hello.TestSupport.idle
import com.obrevan.hello.TestSupport.useConfig
import com.obrevan.hello.WebPages.request
import com.obrevan.hello.WebPages.startWith
import com.obrevan.hello.WebPages.started
import com.obrevan.hello.WebPages.tab
import com.obrevan.hello.WebPages.web
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.*
import org.robolectric.shadows.*

/** The system web view as a loaded page fills it: every script run, a title, a focused link's href. */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        scripts += script
        super.evaluateJavascript(script, callback)
    }

    @Implementation
    override fun getTitle(): String? = pageTitle ?: super.getTitle()

    @Implementation
    fun requestFocusNodeHref(msg: Message) = msg.data.putString("url", href)

    companion object {
        val scripts = mutableListOf<String>()
        var pageTitle: String? = null
        var href: String? = null
    }
}

/** Tab pages as the tests start and drive them. */
object WebPages {
    /** Starts MainActivity on the built-in config with [sections]; the system view unless [x5]. */
    fun startWith(sections: String, x5: Boolean): ActivityController<MainActivity> {
        useConfig(JSONObject(sections).apply { if (!x5) put("x5", JSONObject.NULL) }.toString())
        RecordingWebView.run { scripts.clear(); pageTitle = null; href = null }
        return Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }
    }

    fun tab(i: Int = 0): WebContainer = AppState.tabs[i]!!

    /** The android.webkit.WebView the engine drives: the system view itself, or the one inside X5. */
    fun WebContainer.web(): WebView = webView ?: x5WebView!!.view as WebView

    fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    fun Activity.started(): Intent? = shadowOf(this).nextStartedActivity
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class WebContainerTest {
    private val engines = listOf(true, false)
    private val site = "http://www.shop.example/"
    private val tabs = """"bottomTabBar":{"style":"onlyText","useDefaultColor":true,"foregroundColor":"#ff000000",
        "unselectForegroundColor":"#ff888888","backgroundColor":"#ffffffff",
        "items":[{"url":"http://a.example/","icon":0,"text":"A"},{"url":"http://b.example/","icon":0,"text":"B"}]}"""

    private fun client() = shadowOf(tab().web()).webViewClient
    private fun chrome() = shadowOf(tab().web()).webChromeClient
    private fun web() = tab().web()

    @Test
    fun linksStayOrLeaveThePageByScheme() {
        for (x5 in engines) for (urlApp in listOf(true, false)) {
            val main = startWith("""{"browser":{"urlApp":$urlApp}}""", x5).get()
            val web = web()
            while (main.started() != null) Unit
            for (url in listOf("http://a.example/", "https://a.example/", "ftp://a.example/f", "file:///sdcard/a.html"))
                assertFalse(url, client().shouldOverrideUrlLoading(web, request(url)))
            for ((url, action) in listOf("tel:10086" to Intent.ACTION_DIAL, "mailto:a@b.example" to Intent.ACTION_SENDTO, "sms:10086" to Intent.ACTION_SENDTO)) {
                assertTrue(client().shouldOverrideUrlLoading(web, request(url)))
                assertEquals(action to url, main.started()!!.run { this.action to dataString })
            }
            assertTrue(client().shouldOverrideUrlLoading(web, request("weixin://dl/scan")))
            assertEquals(if (urlApp) "weixin://dl/scan" else null, main.started()?.dataString)
            shadowOf(web).downloadListener.onDownloadStart("http://a.example/a.apk", "ua", "", "application/octet-stream", 9)
            assertEquals(Intent.ACTION_VIEW to "http://a.example/a.apk", main.started()!!.run { action to dataString })
            shadowOf(main.application).checkActivities(true) // no app can open the download: nothing happens
            shadowOf(web).downloadListener.onDownloadStart("http://a.example/b.apk", "ua", "", "application/octet-stream", 9)
            shadowOf(main.application).checkActivities(false)
        }
    }

    @Test
    fun userAgentAndOneCacheClearPerProcess() {
        for (x5 in engines) {
            startWith("""{"browser":{"addUaInfo":"YPApp/1","autoClearCache":true},$tabs}""", x5)
            val (first, second) = listOf(tab(0).web(), tab(1).web())
            assertTrue(first.settings.userAgentString.endsWith(" YPApp/1"))
            assertTrue(shadowOf(first).wasClearCacheCalled())
            assertFalse(shadowOf(second).wasClearCacheCalled())
        }
        startWith("""{"browser":{},"x5":{"enable":false}}""", true)
        assertTrue(tab().webView != null && !shadowOf(web()).wasClearCacheCalled())
        assertFalse(web().settings.userAgentString.endsWith(" "))
    }

    @Test
    fun pullToRefreshOnlyWhenEnabledReloadsAndStopsOnFinish() {
        for (x5 in engines) {
            for (off in listOf("""{"pullRefresh":null}""", """{"pullRefresh":{"enable":false}}""")) {
                startWith(off, x5)
                assertFalse(tab().refreshLayout!!.isEnabled)
            }
            startWith("{}", x5)
            val layout = tab().refreshLayout!!
            val web = web()
            assertTrue(layout.isEnabled)
            val x = layout.width / 2f
            for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to 900f, MotionEvent.ACTION_UP to 900f))
                layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
            // Robolectric draws no frames: end the spinner's move as the last frame would
            val spinner = (0 until layout.childCount).map { layout.getChildAt(it) }.single { it.animation != null }
            View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
            assertTrue(layout.isRefreshing)
            assertEquals(1, shadowOf(web).reloadInvocations)
            client().onPageFinished(web, site)
            assertFalse(layout.isRefreshing)
        }
    }

    @Test
    fun loadingAnimationHorizontalCircleOrNone() {
        for (x5 in engines) {
            startWith("""{"loadingAnimation":{"enable":true,"style":"horizontal","foregroundColor":"#ff00ff00"}}""", x5)
            var bar = tab().progressBar!!
            assertEquals(dpToPx(2), bar.layoutParams.height)
            assertEquals(0xff00ff00.toInt(), ((bar.progressDrawable as ClipDrawable).drawable as ColorDrawable).color)
            chrome().onProgressChanged(web(), 40)
            assertEquals(40 to View.VISIBLE, bar.progress to bar.visibility)
            chrome().onProgressChanged(web(), 100)
            assertEquals(View.INVISIBLE, bar.visibility)

            startWith("""{"loadingAnimation":{"enable":true,"style":"circle","foregroundColor":"#ffff0000"}}""", x5)
            bar = tab().progressBar!!
            assertEquals(0xffff0000.toInt(), (bar.indeterminateDrawable.current.colorFilter as PorterDuffColorFilter).color)
            tab().refreshLayout!!.isRefreshing = true
            chrome().onProgressChanged(web(), 30)
            assertEquals(View.INVISIBLE, bar.visibility)
            tab().refreshLayout!!.isRefreshing = false
            chrome().onProgressChanged(web(), 30)
            assertEquals(View.VISIBLE, bar.visibility)

            for (none in listOf("""{"loadingAnimation":null}""", """{"loadingAnimation":{"enable":false,"foregroundColor":"#ff000000"}}""")) {
                startWith(none, x5)
                assertNull(tab().progressBar)
            }
        }
    }

    @Test
    fun pageFinishInjectsStyleAndCodeSkippingEmpty() {
        startWith("""{"injectStyle":{"code":"b{}","fileUrl":"http://h.example/s.css"},"injectCode":{"code":"go()","fileUrl":"http://h.example/a.js"}}""", false)
        client().onPageFinished(web(), site)
        val (style, sheet, code, script) = RecordingWebView.scripts.also { assertEquals(4, it.size) }
        assertTrue(style.contains("createElement('style')") && style.contains("\"b{}\""))
        assertTrue(sheet.contains("stylesheet") && sheet.contains("h.example\\/s.css"))
        assertEquals("go()", code)
        assertTrue(script.contains("createElement('script')") && script.contains("h.example\\/a.js"))
        startWith("""{"injectStyle":{"code":"","fileUrl":""},"injectCode":{"code":"","fileUrl":""}}""", false)
        client().onPageFinished(web(), site)
        assertEquals(listOf<String>(), RecordingWebView.scripts)
    }

    @Test
    fun mainFrameLoadErrorShowsAlertPageOnlyWhenEnabled() {
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        val alertPage = "file:///android_asset/network_alert/index.html"
        for ((sections, shown) in listOf("""{"networkAlert":{"enableNetworkErrorAlert":true}}""" to true, """{"networkAlert":{}}""" to false, "{}" to false)) {
            startWith(sections, false)
            val web = web()
            client().onReceivedError(web, request("http://www.shop.example/a.png", false), error)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            assertEquals(site, shadowOf(web).lastLoadedUrl)
            client().onReceivedError(web, request(site), error)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            assertEquals(if (shown) alertPage else site, shadowOf(web).lastLoadedUrl)
        }
    }

    @Test
    fun fileChooserResultReachesTheWaitingCallbackOnce() {
        for (x5 in engines) {
            val main = startWith("{}", x5).get()
            val got = mutableListOf<List<Uri>?>()
            val (a, b) = Uri.parse("content://f/1") to Uri.parse("content://f/2")
            fun choose(resultCode: Int, data: Intent?, times: Int = 1) {
                assertTrue(chrome().onShowFileChooser(web(), ValueCallback { got += it?.toList() }, null))
                val request = shadowOf(main).nextStartedActivityForResult
                assertEquals(Intent.ACTION_CHOOSER, request.intent.action)
                repeat(times) { shadowOf(main).callOnActivityResult(request.requestCode, resultCode, data) }
            }
            choose(Activity.RESULT_OK, Intent().apply { clipData = ClipData.newRawUri("", a).apply { addItem(ClipData.Item(b)) } }, 2)
            choose(Activity.RESULT_OK, Intent().setData(b))
            choose(Activity.RESULT_CANCELED, null)
            assertEquals(listOf(listOf(a, b), listOf(b), null), got)
        }
    }

    @Test
    fun fullScreenVideoEntersAndExits() {
        for (x5 in engines) {
            val main = startWith("{}", x5).get()
            val video = View(main)
            chrome().onShowCustomView(video, WebChromeClient.CustomViewCallback { })
            val container = main.customViewContainer!!
            assertEquals(SCREEN_ORIENTATION_LANDSCAPE to FLAG_FULLSCREEN, main.requestedOrientation to (main.window.attributes.flags and FLAG_FULLSCREEN))
            assertEquals(View.VISIBLE, container.visibility)
            assertSame(video, container.getChildAt(0))
            chrome().onHideCustomView()
            assertEquals(SCREEN_ORIENTATION_PORTRAIT to 0, main.requestedOrientation to (main.window.attributes.flags and FLAG_FULLSCREEN))
            assertEquals(View.GONE to 0, container.visibility to container.childCount)
        }
    }

    @Test
    fun jsDialogsAreTitledWithAppNameAndSettleThePage() {
        for (x5 in engines) {
            startWith("{}", x5)
            val web = web()
            val settled = mutableListOf<String>()
            val results = List(3) { JsPromptResult { r -> settled += "${r.result}:${(r as JsPromptResult).stringResult}" } }
            fun answer(button: Int, text: String? = null) = ShadowAlertDialog.getLatestAlertDialog().run {
                assertEquals("疯狂挖客", shadowOf(this).title.toString())
                text?.let { (shadowOf(this).view as EditText).setText(it) }
                getButton(button).performClick()
                idle()
                shadowOf(this).message?.toString()
            }
            assertTrue(chrome().onJsAlert(web, site, "hi", results[0]))
            assertEquals("hi", answer(AlertDialog.BUTTON_POSITIVE))
            assertTrue(chrome().onJsConfirm(web, site, "sure?", results[1]))
            answer(AlertDialog.BUTTON_NEGATIVE)
            assertTrue(chrome().onJsPrompt(web, site, "name?", "x", results[2]))
            answer(AlertDialog.BUTTON_POSITIVE, "Bob")
            assertEquals(listOf("true:null", "true:Bob"), settled)
            assertTrue(shadowOf(results[1]).wasCancelled())
        }
    }

    @Test
    fun tabWebViewsFollowTheActivityAndWeChatReceiverIsReleased() {
        for (x5 in engines) {
            val controller = startWith("""{"wechatShare":{"stub":"x"},$tabs}""", x5)
            val webs = listOf(tab(0).web(), tab(1).web())
            val app = shadowOf(RuntimeEnvironment.getApplication())
            fun wx() = app.registeredReceivers.count { it.intentFilter.hasAction("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP") }
            assertEquals(1, wx())
            controller.pause()
            assertTrue(webs.all { shadowOf(it).wasOnPauseCalled() && !shadowOf(it).wasOnResumeCalled() })
            controller.resume()
            assertTrue(webs.all { shadowOf(it).wasOnResumeCalled() })
            controller.pause()
            controller.stop().destroy()
            assertTrue(webs.all { shadowOf(it).wasDestroyCalled() })
            assertEquals(0, wx())
        }
    }
}
