/*
 * Drives the intro slides and the ad screen under Robolectric, with a config built for each test,
 * and checks what MainActivity starts at launch and what each screen shows and hands back. The
 * local server answers every request with 404 and records each requested path in asked. Tests can
 * therefore tell which images a screen tried to load without any image arriving. use() installs
 * the config, next() and adFrom() pick the started intent out of the shadow's queue and build the
 * target activity from it, and the tests then click views and read shadows. Views are reached by
 * child index, so the assertions depend on the layout's child order.
 */
package com.obrevan.hello

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.action.AppState
import cn.obrevan.app.R
import com.obrevan.hello.TestSupport.idle
import com.obrevan.hello.TestSupport.server
import com.obrevan.hello.TestSupport.startMain
import com.obrevan.hello.TestSupport.url
import com.obrevan.hello.TestSupport.useConfig
import com.obrevan.hello.TestSupport.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class IntroAdTest {
    /**
     * Synchronized because the server's handler adds paths on its own threads while waitUntil
     * predicates read the list on the test thread.
     */
    private val asked = Collections.synchronizedList(mutableListOf<String>())
    /**
     * Every request gets 404 with an empty body, so image loads fail and only the recorded path
     * shows that a load was tried.
     */
    private val images = server { path, _ -> asked.add(path); 404 to "" }

    /**
     * Each test instance creates its own server, so each is stopped at once, with zero delay,
     * after its test.
     */
    @After fun stop() = images.stop(0)

    /**
     * A getter, so the server URL is read at each use. The colors are ARGB hex and are compared
     * below as 0xff123456 and 0xffabcdef.
     */
    private val intro get() = """"introduction": {"showStartButton": true, "backgroundColor": "#ff123456",
        "foregroundColor": "#ffabcdef", "startButtonColor": "#ff000000", "pages": [
        {"title": "One", "content": "First", "imageUrl": "${images.url()}/one.png"},
        {"title": "Two", "content": "Second", "imageUrl": "${images.url()}/two.png"}]}"""

    /**
     * By default the ad is clickable, has a skip button and does not use the launch image. Its
     * 3000 milliseconds are what the countdown test expects to last about three seconds, with
     * three labels.
     */
    private fun ad(link: String = "http://ad.example/", skip: Boolean = true, launch: Boolean = false) = """"adScreen": {"useLaunchImage": $launch,
        "imageUrl": "${images.url()}/ad.png", "milliseconds": 3000, "linkUrl": "$link", "showSkip": $skip}"""

    /** The config with these sections, a version whose intro was never shown, and the launch image on the local server. */
    private fun use(vararg sections: String) {
        // x5 is set to null ahead of the given sections, as JsBridgeTest's start does for the
        // system engine; tabUrl relies on that engine.
        useConfig("""{"x5": null, ${sections.joinToString(", ")}}""")
        val base = AppState.config!!.base
        // A version ending in nanoTime differs on every call, so the intro has never been shown
        // for it and appears on the first start, whatever earlier tests left behind.
        AppState.config = AppState.config!!.copy(base = base.copy(version = "9.${System.nanoTime()}", launchScreen = "${images.url()}/launch.png"))
    }

    /** Waits for [from] to start an activity of class [c] (others are passed over) and builds it as the system would. */
    private fun <T : Activity> next(from: Activity, c: Class<T>, millis: Long = 10_000): T? {
        var intent: Intent? = null
        // Drains the shadow's queue of started activities and keeps the first whose class matches
        // c; any other intents taken along the way are lost. The drain repeats until a match turns
        // up or millis run out.
        waitUntil(millis) { generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className == c.name }?.also { intent = it } != null }
        // Null when nothing matched in time, which lets a test assert that an activity did not
        // start. Otherwise the activity is created, started and resumed from the intent, and
        // pending main-looper work is run.
        return intent?.let { Robolectric.buildActivity(c, it).setup().get().also { idle() } }
    }

    /**
     * Depth-first search that returns matches in child order. Every match is cast to TextView, so
     * the id must belong to text views.
     */
    private fun ViewGroup.texts(id: Int): List<TextView> = (0 until childCount).flatMap { i ->
        val v = getChildAt(i)
        (if (v.id == id) listOf(v as TextView) else listOf()) + ((v as? ViewGroup)?.texts(id) ?: listOf())
    }

    @Test
    fun introShowsOnceAVersionWithItsSlidesAndSkipClosesIt() {
        use(intro)
        val intro = next(startMain(), IntroActivity::class.java)!!
        // The content root holds the pager at index 0 and two views colored with backgroundColor
        // at 1 and 2; the one at 2 holds the buttons.
        val root = intro.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        val pager = root.getChildAt(0) as ViewPager
        assertEquals(2, pager.adapter!!.count)
        assertEquals(0xff123456.toInt(), (root.getChildAt(1).background as ColorDrawable).color)
        assertEquals(0xff123456.toInt(), (root.getChildAt(2).background as ColorDrawable).color)
        val title = pager.texts(R.id.intro_title)[0]
        assertEquals("One", title.text.toString())
        assertEquals(0xffabcdef.toInt(), title.currentTextColor)
        assertEquals("First", pager.texts(R.id.intro_desc)[0].text.toString())
        // The page's own container takes the background color as well.
        assertEquals(0xff123456.toInt(), ((title.parent as View).background as ColorDrawable).color)
        // The server answers 404, so the test can only check that the first page's image was
        // requested.
        assertTrue(waitUntil { "/one.png" in asked })
        val skip = (root.getChildAt(2) as ViewGroup).getChildAt(0) as Button
        assertEquals(View.VISIBLE, skip.visibility)
        skip.performClick()
        assertTrue(intro.isFinishing)

        // A second start with the same version must not open the intro again; next gives up after
        // 1500 ms and returns null.
        assertNull(next(startMain(), IntroActivity::class.java, 1500))
    }

    @Test
    fun introActionShowsItAgainAndDoneClosesIt() {
        // The app bar's one right action, of type intro, is taken below as the toolbar's first
        // ImageButton.
        use(intro, """"appBar": {"show": true, "title": "T", "useDefaultColor": false, "foregroundColor": "#ffffffff",
            "backgroundColor": "#ff000000", "rightActions": [{"type": "intro"}]}""")
        val main = startMain()
        // The first start shows the intro by itself. Consuming that intent here keeps the next
        // call from matching it instead of the one the click starts.
        assertTrue(next(main, IntroActivity::class.java) != null) // the first start's
        (0 until main.toolbar!!.childCount).map { main.toolbar!!.getChildAt(it) }.filterIsInstance<ImageButton>()[0].performClick()
        val intro = next(main, IntroActivity::class.java)!!
        val bar = (intro.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(2) as ViewGroup
        val nextButton = bar.getChildAt(1) as Button
        // With two pages, the first click moves to the last page and relabels the button DONE
        // instead of finishing; the second click finishes.
        nextButton.performClick()
        idle()
        assertFalse(intro.isFinishing)
        assertEquals("DONE", nextButton.text.toString())
        nextButton.performClick()
        assertTrue(intro.isFinishing)
    }

    @Test
    fun withoutIntroOrAdNothingOpens() {
        useConfig()
        val main = startMain()
        // Passes only if no intent naming a component is started within 1500 ms; intents without a
        // component are skipped.
        assertFalse(waitUntil(1500) { generateSequence { shadowOf(main).nextStartedActivity }.any { it.component != null } })
    }

    /** Builds the ad screen MainActivity asked for, as the system would (its own copy of the intent). */
    private fun adFrom(main: MainActivity): Pair<Intent, AdActivity> {
        // Reads the startActivityForResult calls, not plain starts. The request code must be 3001,
        // and the same intent is later handed to receiveResult.
        val started = generateSequence { shadowOf(main).nextStartedActivityForResult }.first { it.intent.component != null }
        assertEquals(AdActivity::class.java.name, started.intent.component!!.className)
        assertEquals(3001, started.requestCode)
        // The activity gets a copy of the intent, so the original in the pair stays untouched for
        // receiveResult.
        return started.intent to Robolectric.buildActivity(AdActivity::class.java, Intent(started.intent)).setup().get()
    }

    /**
     * The URL last loaded in the first tab's system web view; it exists only on the system engine.
     */
    private fun tabUrl() = shadowOf(AppState.tabs[0]!!.webView).lastLoadedUrl

    @Test
    fun adCountsDownEachSecondAndClosesByItself() {
        use(ad())
        val main = startMain()
        // Zero enter and exit animation ids mean MainActivity set no pending transition when it
        // started the ad.
        assertEquals(0, shadowOf(main).pendingTransitionEnterAnimationResourceId)
        assertEquals(0, shadowOf(main).pendingTransitionExitAnimationResourceId)
        val began = System.currentTimeMillis()
        val (request, screen) = adFrom(main)
        val skip = screen.findViewById<Button>(R.id.skip)
        val seen = mutableListOf(skip.text.toString())
        // Appends each new label as it appears and polls until the screen finishes by itself. One
        // step per second over 3000 ms gives three entries.
        assertTrue(waitUntil { if (seen.last() != skip.text.toString()) seen.add(skip.text.toString()); screen.isFinishing })
        // The screen must not finish before 2900 ms, which allows 100 ms of slack on the 3000
        // configured.
        assertTrue(System.currentTimeMillis() - began >= 2900)
        assertEquals(listOf("跳过 3", "跳过 2", "跳过 1"), seen)
        assertTrue("/ad.png" in asked)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Hands the ad's result to MainActivity by hand; with no link chosen, the tab then loads
        // the site URL.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).resultIntent)
        assertEquals(AppState.config!!.base.siteUrl, tabUrl())
    }

    @Test
    fun adImageOpensItsLinkInTheTabAndSkipDoesNot() {
        use(ad())
        val main = startMain()
        var (request, screen) = adFrom(main)
        // Tapping the image finishes the screen with a result that makes MainActivity load the
        // ad's link in the tab.
        screen.findViewById<View>(R.id.ads_image).performClick()
        assertTrue(screen.isFinishing)
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).resultIntent)
        assertEquals("http://ad.example/", tabUrl())

        // A different page is loaded first, so the check after the skip can show that the tab
        // stayed where it was.
        AppState.tabs[0]!!.loadUrl("http://x.example/")
        screen = Robolectric.buildActivity(AdActivity::class.java, Intent(request)).setup().get()
        screen.findViewById<View>(R.id.skip).performClick()
        assertTrue(screen.isFinishing)
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).resultIntent)
        assertEquals("http://x.example/", tabUrl())
    }

    @Test
    fun adWithoutSkipOrLinkShowsTheLaunchImage() {
        // Empty link, no skip button and the launch image: the screen must request launch.png
        // instead of ad.png, and tapping the image must not close it.
        use(ad(link = "", skip = false, launch = true))
        val screen = adFrom(startMain()).second
        assertEquals(View.GONE, screen.findViewById<View>(R.id.skip).visibility)
        assertTrue(waitUntil { "/launch.png" in asked })
        assertFalse("/ad.png" in asked)
        screen.findViewById<View>(R.id.ads_image).performClick()
        assertFalse(screen.isFinishing)
    }

    /** A skipped ad must not keep its countdown thread: the pool doAsync runs on is small. */
    @Test
    fun skippedAdsLeaveBackgroundWorkRunning() {
        use(ad(), intro)
        // Opens and skips twice as many ad screens as there are processors, then expects
        // MainActivity still to start the intro.
        repeat(2 * Runtime.getRuntime().availableProcessors()) {
            // Built without an intent, so the screen takes its settings from the config in
            // AppState alone.
            val screen = Robolectric.buildActivity(AdActivity::class.java).setup().get()
            screen.findViewById<View>(R.id.skip).performClick()
        }
        assertTrue(next(startMain(), IntroActivity::class.java) != null)
    }
}
