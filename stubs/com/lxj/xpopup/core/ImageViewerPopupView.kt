// Stand-in for XPopup's ImageViewerPopupView (com.lxj.xpopup.core): one picture, fitted to a
// full-screen black dialog, loaded through the XPopupImageLoader; a tap closes it.
package com.lxj.xpopup.core

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import com.lxj.xpopup.interfaces.XPopupImageLoader

class ImageViewerPopupView internal constructor(
        context: Context,
        srcView: ImageView?,
        private val url: Any?,
        private val imageLoader: XPopupImageLoader
) : BasePopupView(context) {
    private val imageView = ImageView(context)

    init {
        setBackgroundColor(Color.BLACK)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        imageView.setImageDrawable(srcView?.drawable)
        addView(imageView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        imageView.setOnClickListener { dismiss() }
    }

    /**
     * This stub loads only the one picture, at position 0, with no paging; XPopup's viewer can
     * page through a list of images.
     */
    override fun onCreate() {
        if (url != null) {
            imageLoader.loadImage(0, url, imageView)
        }
    }

    override fun createDialog(): Dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
        setContentView(this@ImageViewerPopupView)
    }
}
