/*
 * Robolectric tests for scanning: MainActivity's scan button starts ScanActivity for a result, and
 * the returned text is routed to a web tab, to another app or to ShowTextActivity. ScanActivity
 * itself handles the camera permission, its lifecycle and the torch. MainActivity and ScanActivity
 * are driven separately: the intent MainActivity started is used to build ScanActivity, and
 * ScanActivity's result intent is fed back to MainActivity through receiveResult. Started
 * activities are read from Robolectric's queues, and each read removes an entry, so helpers drain
 * or consume entries to keep later reads pointing at the right start.
 */
package com.obrevan.hello

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.drawable.ColorDrawable
import android.os.Vibrator
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.children
import app.action.AppState
import cn.bingoogolapple.qrcode.zxing.ZXingView
import cn.obrevan.app.R
import com.obrevan.hello.TestSupport.idle
import com.obrevan.hello.TestSupport.startMain
import com.obrevan.hello.TestSupport.useConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity

/** The scan action, ScanActivity, the result's routing and the text screen. */
@RunWith(RobolectricTestRunner::class)
class ScanTest {
    /**
     * A getter, so each use fetches the application of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The scanner's base tip text; the dark-scene case expects a second line appended after it.
     */
    private val tip = "将二维码/条码放入框内，即可自动扫描"

    /** The system view, and a scan button on the app bar. */
    private fun startMain(): MainActivity {
        // The bar colours set here are expected again on ShowTextActivity's toolbar.
        useConfig("""{"x5": null, "browser": null, "appBar": {"show": true, "title": "T", "useDefaultColor": false,
            "backgroundColor": "#ff112233", "foregroundColor": "#ffddeeff", "rightActions": [{"type": "scan"}]}}""")
        return TestSupport.startMain()
    }

    /** Taps the scan button and returns the intent MainActivity started for the result. */
    private fun tapScan(main: MainActivity): Intent {
        while (shadowOf(main).nextStartedActivity != null) Unit // earlier starts (the permission request)
        main.toolbar!!.children.filterIsInstance<ImageButton>().single().performClick()
        idle()
        shadowOf(main).nextStartedActivity // listed with the plain starts too
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(AppState.scanRequestCode, started.requestCode)
        return started.intent
    }

    /**
     * Builds a result intent with the text under the extra key result, the form ScanActivity is
     * expected to return.
     */
    private fun scanResult(text: String) = Intent().putExtra("result", text)

    private fun ScanActivity.title() = findViewById<TextView>(R.id.toolbar_title).text.toString()

    @Test
    fun scannedLinkComesBackAndOpensInTheApp() {
        // The permission is granted before the start, so the camera views are set up at once.
        shadowOf(app).grantPermissions(CAMERA)
        val main = startMain()
        val request = tapScan(main)
        val scan = Robolectric.buildActivity(ScanActivity::class.java, request).setup().get()
        assertEquals("二维码/条形码", scan.title())
        scan.onScanQRCodeSuccess("https://scan.example/a") // as the scanner reports it
        // A successful scan vibrates, sets RESULT_OK and finishes.
        assertTrue(shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating)
        assertEquals(Activity.RESULT_OK, shadowOf(scan).resultCode)
        assertTrue(scan.isFinishing)
        // ScanActivity's own result intent is passed back, so the test covers the real extra.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(scan).resultIntent)
        idle()
        assertEquals("https://scan.example/a", shadowOf(AppState.tabs[0]!!.webView!!).lastLoadedUrl)
    }

    @Test
    fun otherResultsGoToTheirAppsOrTheTextScreen() {
        val main = startMain()
        // tel goes to the dialler, mailto and sms go to SENDTO, and any other scheme, here weixin,
        // goes to VIEW; in each case the text becomes the intent's data unchanged.
        val expected = listOf("tel:10086" to Intent.ACTION_DIAL, "mailto:a@b.example" to Intent.ACTION_SENDTO,
                "sms:10086" to Intent.ACTION_SENDTO, "weixin://dl/scan" to Intent.ACTION_VIEW)
        for ((text, action) in expected) {
            // tapScan drains the queue first, so nextStartedActivity here is the activity that the
            // result started.
            shadowOf(main).receiveResult(tapScan(main), Activity.RESULT_OK, scanResult(text))
            idle()
            val next = shadowOf(main).nextStartedActivity
            assertEquals(text, action, next.action)
            assertEquals(text, next.dataString)
        }
        // A cancelled scan starts nothing, even when the intent carries a link.
        shadowOf(main).receiveResult(tapScan(main), Activity.RESULT_CANCELED, scanResult("weixin://x"))
        assertNull(shadowOf(main).nextStartedActivity)

        // Text that is not a link opens ShowTextActivity instead.
        shadowOf(main).receiveResult(tapScan(main), Activity.RESULT_OK, scanResult("plain words"))
        val textIntent = shadowOf(main).nextStartedActivity
        assertEquals(ShowTextActivity::class.java.name, textIntent.component!!.className)
        // The started intent is used as is, so its extras carry the title and the text.
        val show = Robolectric.buildActivity(ShowTextActivity::class.java, textIntent).setup().get()
        val toolbar = show.findViewById<Toolbar>(R.id.toolbar)
        val title = show.findViewById<TextView>(R.id.toolbar_title)
        assertEquals("扫描结果", title.text.toString())
        assertEquals("plain words", show.findViewById<TextView>(R.id.text_info).text.toString())
        assertEquals(0xff112233.toInt(), (toolbar.background as ColorDrawable).color)
        assertEquals(0xffddeeff.toInt(), title.currentTextColor)
        // The toolbar's single ImageButton closes the screen.
        toolbar.children.filterIsInstance<ImageButton>().single().performClick()
        assertTrue(show.isFinishing)
    }

    @Test
    fun withoutAppBarTheScreensUseTheDefaultTitleBarColours() {
        // With appBar null there is no colour source, so both screens are expected to fall back to
        // the titlebar colour resources.
        useConfig("""{"appBar": null}""")
        shadowOf(app).grantPermissions(CAMERA)
        val intent = Intent(app, ShowTextActivity::class.java).putExtra("title", "t").putExtra("info", "i")
        val show = Robolectric.buildActivity(ShowTextActivity::class.java, intent).setup().get()
        // ScanActivity also starts without any intent.
        val scan = Robolectric.buildActivity(ScanActivity::class.java).setup().get()
        for (screen in listOf<Activity>(show, scan)) {
            val background = screen.findViewById<Toolbar>(R.id.toolbar).background as ColorDrawable
            assertEquals(ContextCompat.getColor(app, R.color.titlebar_background), background.color)
            assertEquals(ContextCompat.getColor(app, R.color.titlebar_foreground),
                    screen.findViewById<TextView>(R.id.toolbar_title).currentTextColor)
        }
    }

    @Test
    fun cameraPermissionIsAskedAndTheViewsComeWhenGranted() {
        useConfig()
        val controller = Robolectric.buildActivity(ScanActivity::class.java).setup()
        val scan = controller.get()
        // Without the permission, ScanActivity asks for CAMERA alone and leaves the title empty.
        val asked = shadowOf(scan).lastRequestedPermission
        assertEquals(listOf(CAMERA), asked.requestedPermissions.toList())
        assertEquals("", scan.title())
        shadowOf(app).grantPermissions(CAMERA)
        // Granting sets up the screen in place: the title and the torch button appear without a
        // restart.
        scan.onRequestPermissionsResult(asked.requestCode, arrayOf(CAMERA), intArrayOf(PERMISSION_GRANTED))
        assertEquals("二维码/条形码", scan.title())
        assertEquals(View.VISIBLE, scan.findViewById<Button>(R.id.light).visibility)
        // Sent to the background, the scanner stops; back on screen it scans again.
        val box = scan.findViewById<ZXingView>(R.id.zxingview).scanBoxView
        controller.pause().stop()
        assertEquals(View.GONE, box.visibility)
        controller.restart().resume()
        assertEquals(View.VISIBLE, box.visibility)
    }

    @Test
    fun permanentlyDeniedShowsSettingsAndTheReturnSetsUpOnlyWithThePermission() {
        useConfig()
        val scan = Robolectric.buildActivity(ScanActivity::class.java).setup().get()
        val code = shadowOf(scan).nextStartedActivityForResult.requestCode // the permission request
        // Denied while the system would still explain it: no settings dialog.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(CAMERA, true)
        scan.onRequestPermissionsResult(code, arrayOf(CAMERA), intArrayOf(PERMISSION_DENIED))
        // peek leaves the queue as it is.
        assertNull(shadowOf(scan).peekNextStartedActivityForResult())
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(CAMERA, false)
        // A second denial, now without a rationale, counts as permanent and opens the settings
        // dialog through its holder activity.
        scan.onRequestPermissionsResult(code, arrayOf(CAMERA), intArrayOf(PERMISSION_DENIED))
        val settings = shadowOf(scan).nextStartedActivityForResult
        assertEquals(AppSettingsDialogHolderActivity::class.java.name, settings.intent.component!!.className)
        assertEquals(AppState.settingsRequestCode, settings.requestCode)
        // Coming back without the permission leaves the screen unset.
        shadowOf(scan).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertEquals("", scan.title())
        shadowOf(app).grantPermissions(CAMERA)
        // The same RESULT_CANCELED return now sets the screen up, so the permission state decides,
        // not the result code.
        shadowOf(scan).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertEquals("二维码/条形码", scan.title())
    }

    @Test
    fun darkSceneAddsTheTipOnceAndTheTorchButtonFollows() {
        useConfig()
        shadowOf(app).grantPermissions(CAMERA)
        val scan = Robolectric.buildActivity(ScanActivity::class.java).setup().get()
        val box = scan.findViewById<ZXingView>(R.id.zxingview).scanBoxView
        val light = scan.findViewById<Button>(R.id.light)
        // A bright scene with the torch off keeps the torch button hidden.
        scan.onCameraAmbientBrightnessChanged(false)
        assertEquals(View.INVISIBLE, light.visibility)
        scan.onCameraAmbientBrightnessChanged(true)
        // A second dark report must not append the dark line twice.
        scan.onCameraAmbientBrightnessChanged(true)
        assertEquals("$tip\n环境过暗，请打开闪光灯", box.getTipText())
        assertEquals(View.VISIBLE, light.visibility)
        light.performClick()
        assertEquals("轻触关闭", light.text.toString())
        // Bright again: the tip goes back to its base text, but the button stays while the torch
        // is on.
        scan.onCameraAmbientBrightnessChanged(false)
        assertEquals(tip, box.getTipText())
        assertEquals(View.VISIBLE, light.visibility) // the torch is on
        light.performClick()
        assertEquals("轻触照亮", light.text.toString())
        // With the torch off, a bright scene hides the button again.
        scan.onCameraAmbientBrightnessChanged(false)
        assertEquals(View.INVISIBLE, light.visibility)
        // None of these brightness changes finishes the activity.
        assertFalse(scan.isFinishing)
    }
}
