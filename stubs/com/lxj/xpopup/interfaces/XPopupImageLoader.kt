// Stand-in for XPopup's XPopupImageLoader (com.lxj.xpopup.interfaces): how the image viewer
// loads a picture.
package com.lxj.xpopup.interfaces

import android.content.Context
import android.widget.ImageView
import java.io.File

interface XPopupImageLoader {
    fun loadImage(position: Int, uri: Any, imageView: ImageView)

    fun getImageFile(context: Context, uri: Any): File?
}
