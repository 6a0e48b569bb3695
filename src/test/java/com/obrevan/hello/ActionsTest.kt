/*
 * Drives MainActivity under Robolectric: each test writes a config through TestSupport, starts the
 * activity, performs clicks or back presses, and idles the main looper. The checks read state off
 * shadows: the current tab's WebView for load, back, forward, reload and cache calls, the activity
 * for started intents and finishing, and the latest dialog or toast. The config must be set before
 * startMain, since the activity builds its bars and tabs from it at start.
 */
package com.obrevan.hello

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageButton
import androidx.core.view.children
import app.action.AppState
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obrevan.hello.TestSupport.idle
import com.obrevan.hello.TestSupport.startMain
import com.obrevan.hello.TestSupport.useConfig
import com.obrevan.hello.TestSupport.waitUntil
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The actions, back and quit; the system web view unless a test says otherwise. */
@RunWith(RobolectricTestRunner::class)
class ActionsTest {
    /**
     * A getter, so every read follows AppState.currentTabIndex. It throws when the selected tab
     * has no system WebView, as with X5.
     */
    private val web get() = shadowOf(AppState.tabs[AppState.currentTabIndex]!!.webView!!)

    /** The page has moved on once, as the engine records it: it can go back. */
    private fun navigate() = listOf("http://www.shop.example/", "http://www.shop.example/2").forEach { web.pushEntryToHistory(it) }

    private fun start(sections: String = "{}"): MainActivity {
        // The system view, without the once-per-process cache clearing.
        useConfig(JSONObject(sections).put("x5", JSONObject.NULL).put("browser", JSONObject.NULL).toString())
        return startMain()
    }

    @Test
    fun appBarHomeAndReloadButtonsActOnTheTab() {
        val main = start()
        AppState.tabs[0]!!.loadUrl("http://elsewhere.example/")
        // Buttons are keyed by contentDescription, which is the item's text or else its type name.
        val buttons = main.toolbar!!.children.filterIsInstance<ImageButton>().associateBy { it.contentDescription }
        buttons["home"]!!.performClick()
        idle()
        assertEquals("http://www.shop.example/", web.lastLoadedUrl)
        buttons["reload"]!!.performClick()
        idle()
        assertEquals(1, web.reloadInvocations)
    }

    @Test
    fun drawerItemsRunEveryAction() {
        // Position i is the drawer item tapped as tap(i), so the test relies on item ids equal to
        // list positions. quit comes last because it finishes the activity.
        val types = listOf("back", "forward", "clearCache", "openInApp", "openInBrowser", "openInBrowser",
                "share", "scan", "drawer", "intro", "quit")
        // Other positions get an empty url, which the action handler treats as having no url of
        // its own.
        val urls = mapOf(3 to "http://in.example/", 5 to "http://out.example/")
        // The list's toString wraps the JSON objects in brackets with commas, giving a JSON array
        // for the config.
        val actions = types.mapIndexed { i, t -> """{"type":"$t","text":"$t","url":"${urls[i] ?: ""}"}""" }
        val main = start("""{"drawer": {"showAppIcon": true, "useDefaultColor": false, "foregroundColor": "#ff000000",
            "backgroundColor": "#ffffffff", "actions": $actions},
            "introduction": {"showStartButton": true, "backgroundColor": "#ff0000ff", "foregroundColor": "#ffffffff",
            "startButtonColor": "#ff00ff00", "pages": [{"title": "t", "content": "c", "imageUrl": ""}]}}""")
        val started = shadowOf(main)
        // The intro shows once by itself at the first start.
        assertTrue(waitUntil { started.nextStartedActivity?.component?.className == IntroActivity::class.java.name })
        // Gives the page a history, so back has a step to take.
        navigate()
        // idle lets ActionHandler's work, and anything it posts, run before the check.
        val tap = { i: Int -> main.navigationView!!.menu.performIdentifierAction(i, 0); idle() }
        tap(0); assertEquals(1, web.goBackInvocations)
        tap(1); assertEquals(1, web.goForwardInvocations)
        tap(2); assertTrue(web.wasClearCacheCalled() && web.didClearCacheIncludeDiskFiles())
        tap(3); assertEquals("http://in.example/", web.lastLoadedUrl)
        // Position 4 has no url, so it opens the current page, which position 3 just loaded.
        tap(4); started.nextStartedActivity.let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("http://in.example/", it.dataString) }
        tap(5); assertEquals("http://out.example/", started.nextStartedActivity.dataString)
        // share opens the bottom-sheet share dialog rather than starting an activity.
        tap(6); assertTrue(ShadowDialog.getLatestDialog() is BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing)
        tap(7); started.nextStartedActivityForResult.let {
            assertEquals(ScanActivity::class.java.name, it.intent.component!!.className)
            assertEquals(AppState.scanRequestCode, it.requestCode)
        }
        tap(8); drawerSettled(main); assertTrue(main.drawerLayout!!.isDrawerOpen(Gravity.LEFT))
        tap(9); assertTrue(waitUntil { started.nextStartedActivity?.component?.className == IntroActivity::class.java.name })
        assertFalse(main.isFinishing)
        tap(10); assertTrue(main.isFinishing)
    }

    /** Lets the drawer's slide run to its end (no frames are drawn here, so the scroll is stepped by hand). */
    private fun drawerSettled(main: MainActivity) {
        // Moves the looper clock 1 s ahead so the drawer animation's time has passed;
        // computeScroll then applies the final position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        main.drawerLayout!!.computeScroll()
        idle()
    }

    @Test
    fun homeLoadsTheSelectedTabsOwnUrl() {
        val main = start("""{"bottomTabBar": {"style": "iconWithText", "useDefaultColor": false, "foregroundColor": "#ff000000",
            "unselectForegroundColor": "#ff888888", "backgroundColor": "#ffffffff", "items": [
            {"url": "http://one.example/", "icon": 61461, "text": "1"}, {"url": "http://two.example/", "icon": 61461, "text": "2"}]}}""")
        // Selects the second tab; the check expects currentTabIndex to follow, so web then reads
        // tab 1.
        main.tabPager!!.currentItem = 1
        idle()
        AppState.tabs[1]!!.loadUrl("http://elsewhere.example/")
        main.toolbar!!.children.filterIsInstance<ImageButton>().first { it.contentDescription == "home" }.performClick()
        idle()
        assertEquals("http://two.example/", web.lastLoadedUrl)
        // Home acts on the selected tab only; tab 0 keeps its own start URL.
        assertEquals("http://one.example/", shadowOf(AppState.tabs[0]!!.webView!!).lastLoadedUrl)
    }

    @Test
    fun backClosesAFullScreenViewFirstOnBothEngines() {
        // "{}" keeps the default X5 engine; {"x5": null} switches to the system view.
        for (x5 in listOf(false, true)) {
            useConfig(if (x5) "{}" else """{"x5": null}""")
            val main = startMain()
            val tab = AppState.tabs[0]!!
            // The X5 tab's view is cast to a system WebView so the same shadow checks work on both
            // engines.
            val engine = shadowOf(tab.webView ?: tab.x5WebView!!.view as WebView)
            listOf("http://www.shop.example/", "http://www.shop.example/2").forEach { engine.pushEntryToHistory(it) }
            var hidden = 0
            // Calls the chrome client the app installed, entering full screen; hidden counts calls
            // to onCustomViewHidden.
            engine.webChromeClient.onShowCustomView(View(main), WebChromeClient.CustomViewCallback { hidden++ })
            // The first back press only asks the engine to close full screen: hidden becomes 1 and
            // no page step is taken.
            main.onBackPressed()
            assertEquals("x5 $x5", 1, hidden)
            assertEquals(0, engine.goBackInvocations)
            engine.webChromeClient.onHideCustomView() // the engine's answer
            main.onBackPressed()
            // Once the engine has reported the view hidden, back goes to the page, and the
            // callback is not called a second time.
            assertEquals("x5 $x5", 1, hidden)
            assertEquals("x5 $x5", 1, engine.goBackInvocations)
        }
    }

    @Test
    fun backWithoutQuitConfigGoesBackInThePageThenLeaves() {
        val main = start()
        navigate()
        main.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        assertFalse(main.isFinishing)
        // With the one history step used, this press has nothing left to go back to and finishes
        // the activity.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun singleConfirmAsksAndLeavesOnlyOnConfirm() {
        val main = start("""{"androidQuit": {"method": "single_confirm"}}""")
        main.onBackPressed()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("确定要退出疯狂挖客?", shadowOf(dialog).message.toString())
        // Cancel only closes the dialog; the activity stays.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(main.isFinishing)
    }

    @Test
    fun doubleTapLeavesOnlyOnASecondPressWithinTwoSeconds() {
        val main = start("""{"androidQuit": {"method": "double_tap"}}""")
        main.onBackPressed()
        assertEquals("再点击一次返回退出", ShadowToast.getTextOfLatestToast())
        main.lastBackPressTime -= 2100 // the second press comes too late
        main.onBackPressed()
        // The first press was moved 2100 ms into the past, beyond the 2000 ms window, so this
        // press counts as a new first press and shows the toast again.
        assertEquals(2, ShadowToast.shownToastCount())
        assertFalse(main.isFinishing)
        // Comes right after the previous press, inside the window, so it finishes.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun directLeavesAtOnceEvenWhenThePageCanGoBack() {
        val main = start("""{"androidQuit": {"method": "direct"}}""")
        navigate()
        main.onBackPressed()
        // direct ignores the page history: there are no goBack calls even though a back step
        // exists.
        assertEquals(0, web.goBackInvocations)
        assertTrue(main.isFinishing)
    }
}
