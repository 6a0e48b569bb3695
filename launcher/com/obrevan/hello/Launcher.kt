package com.obrevan.hello

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.action.AppState
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/**
 * The start: does Robolectric's part only. Starts SplashActivity with MainApplication, runs the
 * main looper until MainActivity is up, prints what is on screen and saves it as a PNG.
 * Setting (of the launcher, not of the app): -DapiPrefix=http://127.0.0.1:8765/api points the
 * config's base.apiPrefix at the local pack server; without it the app starts offline.
 * Run: bash build.sh -Dtest=Launcher [-DapiPrefix=...] [-Dscreen=target/screen.png]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @Test
    fun start() {
        // a closed port on this machine: the request fails at once, as when the server is unreachable
        val apiPrefix = System.getProperty("apiPrefix") ?: "http://127.0.0.1:1/api"
        // Set before SplashActivity is built, so the activities started below already read the
        // overridden base.apiPrefix.
        AppState.config = AppState.config!!.copy(base = AppState.config!!.base.copy(apiPrefix = apiPrefix))
        // setup() takes the activity through create, start, resume and first layout.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Null means MainActivity was not started within 20 seconds of wall-clock time.
        val main = follow(splash, MainActivity::class.java.name, 20_000) ?: error("MainActivity did not open")
        // Gives MainActivity's posted work one more second to run before the screen is read.
        runLooper(1_000)
        println("== on screen")
        println("activity: ${main.javaClass.simpleName}")
        val activity = main as MainActivity
        println("app bar: ${activity.toolbar?.let { texts(it).joinToString(" | ") } ?: "(none)"}")
        AppState.tabs.filterNotNull().forEachIndexed { i, tab -> println("tab $i: ${tab.getCurrentUrl()}") }
        val menu = activity.navigationView?.menu
        val drawer = (0 until (menu?.size() ?: 0)).map { menu!!.getItem(it).title }
        println("drawer: ${if (drawer.isEmpty()) "(locked)" else drawer.joinToString(", ")}")
        // nextStartedActivity removes each intent it returns and gives null once none are left,
        // which ends the sequence.
        generateSequence { shadowOf(main).nextStartedActivity }.forEach { println("started: ${it.component?.className ?: it.action}") }
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            val alert = ShadowAlertDialog.getLatestAlertDialog()
            // Only an AlertDialog has a title and message to print; any other dialog is printed by
            // the texts in its views.
            if (alert === dialog) println("dialog: ${shadowOf(alert).title} / ${shadowOf(alert).message}")
            else println("dialog: ${texts(dialog.window!!.decorView).joinToString(" | ")}")
        }
        val png = File(System.getProperty("screen") ?: "target/screen.png")
        // A showing dialog is drawn on top of the activity; otherwise only the activity is saved.
        save(main, if (dialog?.isShowing == true) dialog.window!!.decorView else null, png)
        println("screen: ${png.absolutePath}")
    }

    /**
     * Polls for a span of wall-clock time, sleeping between idles so that work on other threads
     * can post back to the main looper.
     */
    private fun runLooper(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Runs the looper until [from] starts [className], then starts it the way the system would. */
    private fun follow(from: Activity, className: String, millis: Long): Activity? {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val next: Intent? = shadowOf(from).nextStartedActivity
            // Intents for other classes are taken off the queue and dropped.
            if (next?.component?.className == className) {
                // Built from the started intent, so its extras reach the new activity.
                return Robolectric.buildActivity(Class.forName(className) as Class<Activity>, next).setup().get()
            }
            Thread.sleep(20)
        }
        return null
    }

    /**
     * Texts in depth-first order; empty texts are skipped.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotEmpty() })
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun save(activity: Activity, over: View?, file: File) {
        val root = activity.window.decorView
        // createBitmap throws on a width or height of 0, as when layout never ran, so each side is
        // at least 1.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        if (over != null && over.width > 0) {
            // Half-alpha black dims the activity under the dialog.
            canvas.drawARGB(0x80, 0, 0, 0)
            canvas.save()
            // Centres the dialog: a 1080x1920 root with a 900x600 dialog gives an offset of (90,
            // 660).
            canvas.translate((root.width - over.width) / 2f, (root.height - over.height) / 2f)
            over.draw(canvas)
            canvas.restore()
        }
        // Creates the target directory if it is missing.
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
