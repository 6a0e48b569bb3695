/*
 * Robolectric tests that build MainActivity from a JSON config and check the screen it lays out:
 * the app bar, the bottom tab bar in each style, the drawer, the status bar, the floating button
 * and the orientation around full-screen video. Each test calls useConfig, with a JSON string or
 * with nothing for the built-in config, and then startMain, so every check reads the config set
 * just before it. Clicks go through performClick, and then idle or settle runs the main looper so
 * that posted work lands before the asserts. AppState is process-wide and is read after each
 * action to see which tab and URL the app moved to.
 */
package com.obrevan.hello

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import app.action.ActionHandler
import app.action.ActionType
import app.action.AppState
import cn.obrevan.app.R
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.internal.NavigationMenuItemView
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import com.mikepenz.iconics.IconicsDrawable
import com.obrevan.hello.TestSupport.idle
import com.obrevan.hello.TestSupport.startMain
import com.obrevan.hello.TestSupport.useConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /** Lets the drawer slide: the looper's clock runs on and each frame's scroll step is taken. */
    private fun MainActivity.settle() = repeat(40) { shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); drawerLayout!!.computeScroll() }
    /**
     * Reads the code of the first character of the IconicsDrawable's plain icon, so icons compare
     * as Int codes such as 61441; the cast throws if the drawable is of any other type.
     */
    private fun icon(d: Any?) = (d as IconicsDrawable).plainIcon!![0].code
    /**
     * Collects every descendant of type c depth first, each parent before its own children, so
     * index 0 is the first match in child order; the view it is called on is never checked itself.
     */
    private fun <T : View> ViewGroup.all(c: Class<T>): List<T> = (0 until childCount).flatMap { i ->
        val v = getChildAt(i)
        (if (c.isInstance(v)) listOf(c.cast(v)) else listOf<T>()) + ((v as? ViewGroup)?.all(c) ?: listOf())
    }

    @Test
    fun builtInAppBarButtonsRunTheirActionsAboveThePager() {
        useConfig()
        val main = startMain()
        val bar = main.toolbar!!
        assertEquals(Color.parseColor("#ff242121"), (bar.background as ColorDrawable).color)
        val title = bar.findViewById<TextView>(R.id.toolbar_title)
        assertEquals("疯狂挖客", title.text.toString())
        assertEquals(Color.WHITE, title.currentTextColor)
        // The built-in app bar holds two buttons, and the test expects home first and reload
        // second.
        val buttons = bar.all(ImageButton::class.java)
        assertEquals(2, buttons.size)
        assertEquals(ActionHandler.iconFor(ActionType.home), icon(buttons[0].drawable))
        assertEquals(ActionHandler.iconFor(ActionType.reload), icon(buttons[1].drawable))
        // getRule returns the anchor's id, so with no bottom bar the pager is laid out below the
        // toolbar.
        assertEquals(bar.id, (main.tabPager!!.layoutParams as RelativeLayout.LayoutParams).getRule(RelativeLayout.BELOW))
        val tab = AppState.tabs[0]!!
        assertEquals(null, AppState.tabs[1])
        tab.loadUrl("http://other.example/")
        // Home loads the start URL in the current tab even after the tab has moved away.
        buttons[0].performClick()
        idle()
        assertEquals("http://www.shop.example/", tab.getCurrentUrl())
        // The built-in config declares no drawer, so the left drawer is locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.drawerLayout!!.getDrawerLockMode(Gravity.LEFT))
    }

    /**
     * Three bottom tabs with distinct colours, so each colour assert below can tell which setting
     * it came from: red for selected, green for unselected, blue for the background. Icons 65 to
     * 67 let the menu order be checked.
     */
    private fun tabs(style: String) = """{"bottomTabBar": {"style": "$style", "useDefaultColor": false,
        "foregroundColor": "#ffff0000", "unselectForegroundColor": "#ff00ff00", "backgroundColor": "#ff0000ff",
        "items": [{"url": "http://a.example/", "icon": 65, "text": "A"}, {"url": "http://b.example/", "icon": 66, "text": "B"},
        {"url": "http://c.example/", "icon": 67, "text": "C"}]}}"""

    @Test
    fun bottomTabsSwitchPagesInEachStyle() {
        for (style in listOf("iconWithText", "onlyIcon", "onlyText")) {
            useConfig(tabs(style))
            val main = startMain()
            val bar = main.bottomNavigationBar as BottomNavigationViewEx
            val items = bar.all(BottomNavigationItemView::class.java)
            val label = items[0].findViewById<TextView>(com.google.android.material.R.id.smallLabel)
            val iconView = items[0].findViewById<View>(com.google.android.material.R.id.icon)
            // onlyIcon drops the label size to 0 and enlarges the icon and the bar; onlyText hides
            // the icon with INVISIBLE and pads the top of the bar.
            when (style) { // sizes at density 1
                "iconWithText" -> assertEquals(listOf(14f, View.VISIBLE), listOf(label.textSize, iconView.visibility))
                "onlyIcon" -> assertEquals(listOf(0f, 36, 52), listOf(label.textSize, iconView.layoutParams.width, bar.height))
                else -> assertEquals(listOf(16f, View.INVISIBLE, 28), listOf(label.textSize, iconView.visibility, bar.paddingTop))
            }
            assertEquals(3, items.size)
            assertEquals(listOf("A", "B", "C"), (0..2).map { bar.menu.getItem(it).title.toString() })
            assertEquals(listOf(65, 66, 67), (0..2).map { icon(bar.menu.getItem(it).icon) })
            assertEquals(Color.BLUE, (bar.background as ColorDrawable).color)
            // foregroundColor feeds the selected state of the text colour list, and
            // unselectForegroundColor feeds the default state of the icon tint.
            assertEquals(Color.RED, bar.itemTextColor!!.getColorForState(intArrayOf(android.R.attr.state_selected), 0))
            assertEquals(Color.GREEN, bar.itemIconTintList!!.getColorForState(intArrayOf(), 0))
            assertEquals(listOf("http://a.example/", "http://b.example/", "http://c.example/"), (0..2).map { AppState.tabs[it]!!.getCurrentUrl() })
            // With a bottom bar present, the pager sits above it instead of below the toolbar.
            assertEquals(bar.id, (main.tabPager!!.layoutParams as RelativeLayout.LayoutParams).getRule(RelativeLayout.ABOVE))
            items[2].performClick()
            idle()
            assertEquals(2, main.tabPager!!.currentItem)
            assertEquals(2, AppState.currentTabIndex)
            // The reverse path: moving the pager selects the bar item whose id equals its index,
            // and it updates AppState.
            main.tabPager!!.currentItem = 1
            idle()
            assertEquals(1, bar.selectedItemId)
            assertEquals(1, AppState.currentTabIndex)
            startMain() // opened again in the same process: the new pager is on page 0, and so are the actions
            assertEquals(0, AppState.currentTabIndex)
        }
    }

    private val drawerBar = """"appBar": {"show": true, "title": "T", "useDefaultColor": false, "foregroundColor": "#ffffffff",
        "backgroundColor": "#ff000000", "leftActions": [{"type": "drawer"}], "rightActions": [{"type": "intro", "icon": 61444}]}"""

    @Test
    fun drawerItemsRunTheirActionsAndCloseIt() {
        // The drawer has three actions: one with its own icon and text, and two with text only.
        useConfig("""{$drawerBar, "x5": null, "drawer": {"showAppIcon": false, "useDefaultColor": false, "foregroundColor": "#ff112233",
            "backgroundColor": "#ffeeddcc", "actions": [{"type": "openInApp", "url": "http://drawer.example/", "text": "Open", "icon": 61441},
            {"type": "reload", "text": "Reload"}, {"type": "home", "text": "Home"}]}}""")
        val main = startMain()
        assertEquals("疯狂挖客 2.1.2", main.appNameView!!.text.toString())
        assertEquals(0xff112233.toInt(), main.appNameView!!.currentTextColor)
        assertEquals(View.GONE, main.appIconView!!.visibility)
        val nav = main.navigationView!!
        assertEquals(0xffeeddcc.toInt(), (nav.background as ColorDrawable).color)
        assertEquals(0xff112233.toInt(), nav.itemTextColor!!.defaultColor)
        assertEquals(listOf("Open", "Reload", "Home"), (0..2).map { nav.menu.getItem(it).title.toString() })
        // An action's own icon is used when one is given; otherwise the icon comes from
        // ActionHandler.iconFor for its type.
        assertEquals(listOf(61441, ActionHandler.iconFor(ActionType.reload), ActionHandler.iconFor(ActionType.home)),
            (0..2).map { icon(nav.menu.getItem(it).icon) })
        val buttons = main.toolbar!!.all(ImageButton::class.java)
        // A drawer action on the bar gets the drawer icon, while the intro action keeps its
        // configured 61444.
        assertEquals(listOf(ActionHandler.iconFor(ActionType.drawer), 61444), buttons.map { icon(it.drawable) })
        buttons[0].performClick()
        // The drawer slides over time, so the looper must advance before isDrawerOpen reports
        // true.
        main.settle()
        assertTrue(main.drawerLayout!!.isDrawerOpen(Gravity.LEFT))
        // The first menu item is openInApp: tapping it closes the drawer and loads its URL into
        // tab 0.
        nav.all(NavigationMenuItemView::class.java)[0].performClick()
        main.settle()
        assertFalse(main.drawerLayout!!.isDrawerOpen(Gravity.LEFT))
        assertEquals("http://drawer.example/", shadowOf(AppState.tabs[0]!!.webView).lastLoadedUrl)

        useConfig("""{$drawerBar, "drawer": {"showAppIcon": true, "useDefaultColor": true, "foregroundColor": "#ff112233",
            "backgroundColor": "#ffeeddcc", "actions": []}}""")
        assertEquals(View.VISIBLE, startMain().appIconView!!.visibility)
    }

    @Test
    fun withoutDrawerTheDrawerStaysLockedClosed() {
        // Only the app bar fragment is given: its drawer button stays, but no drawer is
        // configured.
        useConfig("{$drawerBar}")
        val main = startMain()
        assertEquals(0, main.navigationView!!.menu.size())
        // The drawer button is pressed and the looper runs, yet the drawer never becomes visible.
        main.toolbar!!.all(ImageButton::class.java)[0].performClick()
        main.settle()
        assertFalse(main.drawerLayout!!.isDrawerVisible(Gravity.LEFT))
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.drawerLayout!!.getDrawerLockMode(Gravity.LEFT))
    }

    @Test
    fun statusBarAndFloatingButtonFromConfig() {
        // dropLast(1) cuts the final closing brace of tabs(), so the appended keys join the same
        // top-level object as bottomTabBar.
        useConfig(tabs("onlyText").dropLast(1) + """, "statusBar": {"show": true, "useDefaultColor": false, "backgroundColor": "#ff336699", "foregroundColor": "dark"},
            "floatingButton": {"useDefaultColor": false, "foregroundColor": "#ff00ff00", "backgroundColor": "#ffff0000", "icon": 61442,
            "action": {"type": "openInApp", "url": "http://fab.example/"}}}""")
        var main = startMain()
        assertEquals(0xff336699.toInt(), main.window.statusBarColor)
        // foregroundColor dark sets the light-status-bar flag, which draws dark status icons.
        assertTrue(main.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0)
        // single() fails unless the main body holds exactly one floating button.
        val fab = main.mainBody!!.all(FloatingActionButton::class.java).single()
        assertEquals(Color.RED, fab.backgroundTintList!!.defaultColor)
        assertEquals(61442, icon(fab.drawable))
        assertEquals(Color.GREEN, (fab.drawable as IconicsDrawable).color)
        // Compares the tops of the button and the bottom bar in window coordinates.
        val (f, b) = listOf(fab, main.bottomNavigationBar!!).map { v -> IntArray(2).also { v.getLocationInWindow(it) }[1] }
        assertTrue("$f + ${fab.height} <= $b", fab.height > 0 && f + fab.height <= b) // above the taller onlyText bar
        fab.performClick()
        idle()
        assertEquals("http://fab.example/", AppState.tabs[0]!!.getCurrentUrl())

        useConfig() // built in: light icons
        main = startMain()
        assertEquals(0, main.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        assertTrue(main.mainBody!!.all(FloatingActionButton::class.java).isEmpty())
        // Setting show to false for the status bar makes the window full screen.
        useConfig("""{"statusBar": {"show": false}}""")
        main = startMain()
        assertTrue(main.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
    }

    @Test
    fun orientationIsLockedAndRestoredAfterFullScreen() {
        for ((mode, locked, after) in listOf(
                Triple("portrait", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
                Triple("landscape", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
                Triple("auto", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED))) {
            val hidden = mode == "landscape" // with the status bar hidden, full screen stays after the video
            useConfig(if (hidden) """{"x5": null, "statusBar": {"show": false}}""" else """{"x5": null}""")
            // The orientation is set by copying the loaded config, because the JSON passed to
            // useConfig does not set it.
            AppState.config = AppState.config!!.copy(base = AppState.config!!.base.copy(orientation = app.action.Orientation.valueOf(mode)))
            val main = startMain()
            assertEquals(mode, locked, main.requestedOrientation)
            val chrome = AppState.tabs[0]!!.webView!!.getWebChromeClient()
            // The callback routes back to onHideCustomView, so a back press that ends the custom
            // view goes through the chrome client.
            chrome.onShowCustomView(View(main), object : WebChromeClient.CustomViewCallback { override fun onCustomViewHidden() = chrome.onHideCustomView() })
            assertTrue(main.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
            main.onBackPressed()
            // After the video ends, full screen stays only in the case where the status bar is
            // hidden.
            assertEquals(if (hidden) WindowManager.LayoutParams.FLAG_FULLSCREEN else 0, main.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN)
            assertEquals(mode, after, main.requestedOrientation)
        }
    }
}
