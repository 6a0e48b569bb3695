// Stand-in for XPopup's entry point (com.lxj.xpopup.XPopup): its Builder hands out a custom
// popup or a full-screen image viewer.
package com.lxj.xpopup

import android.content.Context
import android.widget.ImageView
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.ImageViewerPopupView
import com.lxj.xpopup.interfaces.XPopupImageLoader

class XPopup private constructor() {
    class Builder(private val context: Context) {
        fun asCustom(popupView: BasePopupView): BasePopupView = popupView

        /** A viewer of the image at url, loaded by imageLoader; srcView's picture shows meanwhile. */
        fun asImageViewer(srcView: ImageView?, url: Any?, imageLoader: XPopupImageLoader): ImageViewerPopupView =
                ImageViewerPopupView(context, srcView, url, imageLoader)
    }
}
