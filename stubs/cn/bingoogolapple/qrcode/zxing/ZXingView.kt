// Stand-in for BGAQRCode's ZXingView (cn.bingoogolapple.qrcode.zxing): the zxing-decoding scanner
// view, inflated from layouts; see QRCodeView for what it does without a camera.
package cn.bingoogolapple.qrcode.zxing

import android.content.Context
import android.util.AttributeSet
import cn.bingoogolapple.qrcode.core.QRCodeView

class ZXingView(context: Context, attrs: AttributeSet?) : QRCodeView(context, attrs)
