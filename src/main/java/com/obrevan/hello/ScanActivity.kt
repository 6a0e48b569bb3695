/*
 * Runs a camera QR-code and barcode scanner and returns the first decoded text to the caller.
 * onCreate sets things up at once if camera permission is held; otherwise it asks under request
 * code 2002. A grant leads to setupViews. A permanent denial opens the app settings dialog, and
 * onActivityResult checks the permission again on return. The camera stops in onStop, starts again
 * in onRestart and is released in onDestroy. The torchOn flag is shared by the light button and
 * the brightness callback, which shows or hides that button.
 */
package com.obrevan.hello

import android.Manifest
import android.app.Activity
import android.app.Service
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.action.AppState
import app.action.IconFontProvider
import app.action.getTitleBarBackgroundColor
import app.action.getTitleBarForegroundColor
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import cn.obrevan.app.R
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class ScanActivity : BaseActivity(), QRCodeView.Delegate, EasyPermissions.PermissionCallbacks {

    /**
     * True only while the flashlight was switched on through the light button; it keeps the button
     * visible when the scene turns bright.
     */
    private var torchOn = false;

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // 2002 matches the request code used in onCreate; a denial under any other code is
        // ignored.
        if (requestCode == 2002) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                 // The settings dialog returns through onActivityResult with settingsRequestCode,
                 // where the camera permission is checked again.
                 AppSettingsDialog.Builder(this)
                         .setTitle("提醒")
                         .setRationale("扫一扫需要相机权限才能使用\n点击确认去设置权限")
                         .setRequestCode(AppState.settingsRequestCode)
                         .build()
                         .show()
            }
        }
    }

    /**
     * Called only once camera permission is known to be granted, from onCreate,
     * onPermissionsGranted or onActivityResult.
     */
    private fun setupViews() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.backgroundColor = getTitleBarBackgroundColor()
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        val toolbartitle = findViewById<TextView>(R.id.toolbar_title)
        toolbartitle.text = "二维码/条形码"
        toolbartitle.textColor = getTitleBarForegroundColor()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        if (toolbar != null) {
            val drawable = IconicsDrawable(this).apply {
                icon('\uE62D', IconFontProvider.iconTypeface)
                color(IconicsColor.colorInt(getTitleBarForegroundColor()))
                size(IconicsSize.dp(24))
            }
            toolbar.navigationIcon = drawable
        }
        toolbar?.setNavigationOnClickListener { v -> finish() }

        // The delegate is set before the camera starts so that decode results and brightness
        // changes reach this activity; startSpotAndShowRect starts decoding and draws the scan
        // box.
        findViewById<ZXingView>(R.id.zxingview).setDelegate(this)
        findViewById<ZXingView>(R.id.zxingview).startCamera()
        findViewById<ZXingView>(R.id.zxingview).startSpotAndShowRect()
        // The button starts visible with its "turn on" label; onCameraAmbientBrightnessChanged may
        // hide it later.
        findViewById<Button>(R.id.light).visibility = View.VISIBLE
        findViewById<Button>(R.id.light).text = "轻触照亮"
        findViewById<Button>(R.id.light).textColor = Color.WHITE
        findViewById<Button>(R.id.light).setOnClickListener {
            // Toggles the torch: the flag, the button label and the flashlight change together, so
            // a later bright-light callback sees the true state.
            if (this.torchOn) {
                this.torchOn = false
                findViewById<Button>(R.id.light).text = "轻触照亮"
                findViewById<ZXingView>(R.id.zxingview).closeFlashlight()
            } else {
                this.torchOn = true
                findViewById<Button>(R.id.light).text = "轻触关闭"
                findViewById<ZXingView>(R.id.zxingview).openFlashlight()
            }
        }
    }

    private fun vibrate() {
        val vibrator = getSystemService(Service.VIBRATOR_SERVICE) as Vibrator
        // Below Android O the millisecond overload is used; from O on, a one-shot VibrationEffect
        // of the same 50 ms at the default amplitude.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            vibrator.vibrate(50)
        } else {
            vibrator.vibrate(VibrationEffect.createOneShot(
                50,
                VibrationEffect.DEFAULT_AMPLITUDE
            ))
            //前面的参数是震动时间，后面的参数是振动强度（1-255）
        }
    }

    protected override fun onActivityResult(requestCode:Int, resultCode:Int, data:Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Setup runs only when the activity returns from the settings dialog and the camera
        // permission is now held; otherwise the screen stays without a camera.
        if (requestCode == AppState.settingsRequestCode && EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            setupViews()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)

        // If permission is missing, the result arrives through onRequestPermissionsResult and then
        // the EasyPermissions callbacks.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            setupViews()
        } else {
            EasyPermissions.requestPermissions(this, "扫一扫功能需要申请相机权限", 2002, Manifest.permission.CAMERA)
        }
    }

    override fun onDestroy() {
        // The scanner view is released before the activity is torn down.
        findViewById<ZXingView>(R.id.zxingview).onDestroy()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the raw result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onRestart() {
        super.onRestart()
        // Starts the scanner view again when the activity comes back on screen after onStop;
        // the first start is setupViews'.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            findViewById<ZXingView>(R.id.zxingview).startCamera()
            findViewById<ZXingView>(R.id.zxingview).startSpotAndShowRect()
        }
    }

    override fun onStop() {
        // Stops the camera whenever the screen is no longer visible; onRestart starts it again.
        findViewById<ZXingView>(R.id.zxingview).stopCamera()
        super.onStop()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        if (requestCode == 2002) {
            setupViews()
        }
    }

    override fun onScanQRCodeSuccess(result: String?) {
        // The decoded text, which may be null, goes back under the "result" extra with RESULT_OK,
        // and the scanner closes after the first success.
        vibrate()
        val resultIntent = Intent()
        resultIntent.putExtra("result", result)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Keeps the scan-box tip and the light button in step with the lighting. Example: with the tip
     * "A", a dark report makes it "A" plus the warning. A second dark report leaves it unchanged
     * because of the contains check. A bright report cuts it back to "A" at the warning's index.
     */
    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
        /**
         * 这里是通过修改提示文案来展示环境是否过暗的状态
         */
        var tipText: String? = findViewById<ZXingView>(R.id.zxingview).scanBoxView?.getTipText()
        // The warning starts with a newline, so it shows on its own line under the existing tip.
        var ambientBrightnessTip ="\n环境过暗，请打开闪光灯"
        if (isDark) {
            if (tipText != null && !tipText.contains(ambientBrightnessTip)) {
                findViewById<ZXingView>(R.id.zxingview).scanBoxView?.setTipText(tipText + ambientBrightnessTip)
            }
            if (findViewById<Button>(R.id.light).visibility == View.INVISIBLE) {
                findViewById<Button>(R.id.light).visibility = View.VISIBLE
            }
        } else {
            if (tipText != null && tipText.contains(ambientBrightnessTip)) {
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip))
                findViewById<ZXingView>(R.id.zxingview).scanBoxView?.setTipText(tipText)
            }
            // In bright light the button is hidden only while the torch is off, so a lit torch can
            // still be switched off.
            if (torchOn == false)
                findViewById<Button>(R.id.light).visibility = View.INVISIBLE
        }
    }

    override fun onScanQRCodeOpenCameraError() {
        
    }

    
}
