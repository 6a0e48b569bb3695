// Stand-in for BGAQRCode's QRCodeView (cn.bingoogolapple.qrcode.core): the scanner view, scan box
// and Delegate; the camera is a device and none is driven, so the delegate hears only its driver.
package cn.bingoogolapple.qrcode.core

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

abstract class QRCodeView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    interface Delegate {
        fun onScanQRCodeSuccess(result: String?)
        fun onCameraAmbientBrightnessChanged(isDark: Boolean)
        fun onScanQRCodeOpenCameraError()
    }

    val scanBoxView: ScanBoxView = ScanBoxView(context)
    private var delegate: Delegate? = null

    init {
        scanBoxView.visibility = View.GONE
        addView(scanBoxView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setDelegate(delegate: Delegate?) {
        this.delegate = delegate
    }

    /** Opens the back camera for the preview; with no camera driven here there is none to open. */
    fun startCamera() {
    }

    /** Shows the scan box and starts looking for codes. */
    fun startSpotAndShowRect() {
        scanBoxView.visibility = View.VISIBLE
    }

    /** Stops looking for codes, hides the scan box and releases the camera. */
    fun stopCamera() {
        scanBoxView.visibility = View.GONE
    }

    /** Turns the camera's torch on; there is no camera torch driven here. */
    fun openFlashlight() {
    }

    /** Turns the camera's torch off; there is no camera torch driven here. */
    fun closeFlashlight() {
    }

    /** Stops the camera and forgets the delegate. */
    fun onDestroy() {
        stopCamera()
        delegate = null
    }
}
