/*
 * Robolectric tests for start-up: the splash screen fetches the app's config from a pack server,
 * stores it, and falls back to the stored row or the built-in config; MainActivity then raises
 * licence and update dialogs from an AppInfo row. Local HTTP servers from TestSupport answer the
 * config request, and waitUntil polls for work done off the main thread, such as the database
 * write and the package download. Rows are placed directly in AppState.cachedIcon to drive the
 * dialogs without a server. The app_info table outlives each test, so its rows are deleted after
 * every test.
 */
package com.obrevan.hello

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.widget.TextView
import app.action.AppInfo
import app.action.AppState
import app.action.IconFontProvider
import app.action.ImageUtils
import app.action.configJson
import app.action.database
import cn.obrevan.app.R
import com.mikepenz.iconics.Iconics
import com.obrevan.hello.TestSupport.idle
import com.obrevan.hello.TestSupport.server
import com.obrevan.hello.TestSupport.startMain
import com.obrevan.hello.TestSupport.url
import com.obrevan.hello.TestSupport.useConfig
import com.obrevan.hello.TestSupport.waitUntil
import java.io.File
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseOpt
import org.jetbrains.anko.db.select
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartupTest {
    /**
     * Expected whenever the row's product period has ended.
     */
    private val expired = "你的应用已到期\n请联系开发商更新服务"

    private fun title(main: MainActivity) = main.toolbar!!.findViewById<TextView>(R.id.toolbar_title).text.toString()

    /** Starts SplashActivity as the launcher does and builds the MainActivity it opens (other started intents skipped). */
    private fun splashToMain(): MainActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: Intent? = null
        val main = MainActivity::class.java.name
        // Polls the started intents, discarding others, until one names MainActivity, and keeps
        // that one in next.
        assertTrue(waitUntil { shadowOf(splash).nextStartedActivity?.takeIf { it.component?.className == main }?.also { next = it } != null })
        // MainActivity is built from the splash's own intent, so any extras it carries are kept.
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get().also { idle() }
    }

    /** The pack server's answer: an expired row whose plugins are the built-in config under another title. */
    private fun answer(code: String, title: String): String {
        // Starts from the built-in config and changes only the app bar title, so the title on
        // screen shows which config was applied.
        val plugins = JSONObject(configJson).apply { getJSONObject("appBar").put("title", title) }
        // A start of 1_500_000_000 with the fixed end of 1_600_000_000 gives a row that the
        // licence check reports as expired.
        val row = row(plugins = plugins.toString(), start = 1_500_000_000)
        return JSONObject().put("return_code", code).put("return_msg", "").put("pack_app_id", row.pack_app_id)
            .put("app_key", row.app_key).put("deleted", false).put("disabled", false).put("product_level", row.product_level)
            .put("product_platform", row.product_platform).put("product_start_at", row.product_start_at)
            .put("product_end_at", row.product_end_at).put("android_update_version", "").put("android_update_package_url", "")
            .put("android_update_package_size", 0).put("android_update_desc", "").put("plugins", row.plugins).toString()
    }

    /** A row outside its product period (start 0 unless given). */
    private fun row(deleted: Boolean = false, disabled: Boolean = false, start: Long = 0, version: String = "",
                    url: String = "", size: Long = 0, desc: String = "", plugins: String = "") =
        AppInfo(7, "YOUR_APP_KEY", deleted, disabled, "basic", "android", start, 1_600_000_000, version, url, size, desc, plugins)

    private fun stored(): AppInfo? = RuntimeEnvironment.getApplication().database.use {
        select("app_info").whereSimple("app_key = ?", "YOUR_APP_KEY").exec { parseOpt(classParser<AppInfo>()) }
    }

    /** The database outlives a test here (its helper is a process-wide singleton): leave no row behind. */
    @After
    fun dropRows() = RuntimeEnvironment.getApplication().database.use { execSQL("delete from app_info") }

    private fun update(forced: Boolean) = """{"androidUpdate":{"autoPushNewVersion":false,"forceUpdate":$forced}}"""

    @Test
    fun offlineSplashOpensMainWithBuiltInConfig() {
        useConfig()
        val main = splashToMain()
        assertEquals("疯狂挖客", title(main))
        assertNotNull(AppState.tabs[0])
        assertEquals("http://www.shop.example/", AppState.tabs[0]!!.getCurrentUrl())
    }

    @Test
    fun startupRegistersTheIconFontAndTracksTheResumedActivity() {
        // The icon font is registered while the application starts, before any activity exists.
        assertTrue(Iconics.findFont("ypa", null) is IconFontProvider)
        useConfig()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // MainApplication.activity follows the resumed activity: it is set on resume, cleared on
        // pause, and taken by the next activity to resume.
        assertSame(main.get(), MainApplication.activity)
        main.pause()
        assertNull(MainApplication.activity)
        val text = Robolectric.buildActivity(ShowTextActivity::class.java, Intent().putExtra("info", "i").putExtra("title", "t")).setup()
        assertSame(text.get(), MainApplication.activity)
    }

    @Test
    fun serverConfigIsStoredAndAppliedThenTheLicenceCheckQuits() {
        var request = ""
        // The handler keeps the last path and body, and it answers SUCCESS with a changed title.
        val server = server { path, body -> request = "$path $body"; 200 to answer("SUCCESS", "服务器标题") }
        try {
            useConfig(apiPrefix = server.url() + "/api")
            val main = splashToMain()
            // The request body is JSON with the app key and the app type apk, posted under the
            // prefix.
            assertEquals("""/api/catalyst/pack/client/info {"app_key":"YOUR_APP_KEY","app_type":"apk"}""", request)
            assertEquals("服务器标题", title(main))
            // The row is written off the main thread, hence the polling.
            assertTrue(waitUntil { stored() != null })
            assertEquals("服务器标题", JSONObject(stored()!!.plugins).getJSONObject("appBar").getString("title"))
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals(expired, shadowOf(dialog).message.toString())
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
            assertTrue(main.isFinishing)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun splashFallsBackToTheStoredRowElseTheBuiltInConfig() {
        // The handler reads reply on each request, so changing it before each start changes the
        // next answer.
        var reply = 200 to answer("FAIL", "别的标题")
        val server = server { _, _ -> reply }
        val prefix = server.url() + "/api"
        try {
            useConfig(apiPrefix = prefix)
            // A FAIL answer with nothing stored yet gives the built-in title.
            assertEquals("疯狂挖客", title(splashToMain()))
            reply = 200 to answer("SUCCESS", "存储的标题")
            useConfig(apiPrefix = prefix)
            splashToMain()
            assertTrue(waitUntil { stored() != null })
            // Four bad answers: FAIL, an empty body, a 502 page, and JSON with only a return code;
            // each one leaves the stored row in use.
            for (r in listOf(200 to answer("FAIL", "别的标题"), 200 to "", 502 to "<html>Bad Gateway</html>", 200 to """{"return_code":"FAIL"}""")) {
                reply = r
                useConfig(apiPrefix = prefix)
                assertEquals("存储的标题", title(splashToMain()))
            }
        } finally {
            server.stop(0)
        }
        // With the server stopped, the request cannot succeed at all, and the stored row still
        // applies.
        useConfig(apiPrefix = prefix)
        assertEquals("存储的标题", title(splashToMain()))
    }

    @Test
    fun deletedDisabledAndExpiredRowsWarnAndBothButtonsQuit() {
        // The deleted row is also expired, so its message shows that deletion is reported before
        // expiry.
        val cases = listOf(row(deleted = true, start = 1_500_000_000) to "你的应用已被删除",
            row(disabled = true) to "你的应用已被禁用", row() to expired, row(start = 1_500_000_000) to expired)
        for ((i, case) in cases.withIndex()) {
            useConfig()
            // The row is set before startMain, so MainActivity checks it as it starts.
            AppState.cachedIcon = case.first
            val main = startMain()
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals(case.second, shadowOf(dialog).message.toString())
            // Even cases press the positive button and odd cases cancel, so both ways of closing
            // are checked, and both must quit.
            if (i % 2 == 0) dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick() else dialog.cancel()
            idle()
            assertTrue(case.second, main.isFinishing)
        }
    }

    @Test
    fun newerVersionShowsSizeNotesAndForcedLineAndForcedCancelQuits() {
        for (forced in listOf(true, false)) {
            useConfig(update(forced))
            val main = startMain()
            // 3 MiB plus 999 bytes is shown as 3MB, and 2.1.10 counts as newer than the running
            // 2.1.2, so version parts compare as numbers, not as text.
            AppState.cachedIcon = row(version = "2.1.10", size = 3L * 1024 * 1024 + 999, desc = if (forced) "" else "修复")
            main.checkForUpdate()
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            // Empty notes show a placeholder, and a forced update adds a final line.
            val notes = if (forced) "（无）\n\n本次更新为强制更新" else "修复"
            assertEquals("检测到新版本2.1.10发布，大小3MB\n\n更新说明：\n$notes", shadowOf(dialog).message.toString())
            // The negative button quits only when the update is forced.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            idle()
            assertEquals(forced, main.isFinishing)
        }
    }

    @Test
    fun equalOrOlderVersionShowsNothing() {
        useConfig(update(true))
        val main = startMain()
        // 2.1.2 equals the running version, and both 2.1 and 2.0.10 are older.
        for (version in listOf("2.1.2", "2.1", "2.0.10")) {
            AppState.cachedIcon = row(version = version)
            main.checkForUpdate()
            assertNull(version, ShadowAlertDialog.getLatestAlertDialog())
        }
        // A version with an extra part is newer than its prefix, and equal strings are not newer.
        assertTrue(ImageUtils.isVersionNewer("1.2.1", "1.2"))
        assertFalse(ImageUtils.isVersionNewer("1.2", "1.2.1"))
        assertFalse(ImageUtils.isVersionNewer("1.2", "1.2"))
    }

    @Test
    fun updateDownloadsThePackageWithProgressAndHandsItToTheInstaller() {
        var served = ""
        // 50000 characters of text, so the download can be checked byte for byte against what was
        // sent.
        val server = server { path, _ -> served = path; 200 to "apk-bytes;".repeat(5000) }
        try {
            useConfig(update(false))
            val main = startMain()
            AppState.cachedIcon = row(version = "3.0", url = server.url() + "/pkg/app.apk")
            main.checkForUpdate()
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
            val progress = ShadowDialog.getLatestDialog() as ProgressDialog
            var install: Intent? = null
            // The install intent comes once the download ends, so it is polled for, skipping other
            // starts.
            assertTrue(waitUntil { shadowOf(main).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }?.also { install = it } != null })
            assertEquals("/pkg/app.apk", served)
            assertEquals(100, progress.progress)
            assertFalse(progress.isShowing)
            assertEquals("application/vnd.android.package-archive", install!!.type)
            // The intent's data is a local file holding exactly the served body.
            assertEquals("apk-bytes;".repeat(5000), File(install!!.data!!.path!!).readText())
        } finally {
            server.stop(0)
        }
    }
}
