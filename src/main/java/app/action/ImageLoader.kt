/*
 * Connects XPopup's image viewer to Glide. It loads images into views and also fetches them as
 * files.
 */
package app.action

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.lxj.xpopup.interfaces.XPopupImageLoader
import java.io.File

class ImageLoader : XPopupImageLoader {
    override fun getImageFile(context: Context, imageUri: Any): File? {
        var file: File? = null
        try {
            // submit().get() blocks the calling thread until Glide has the file. Any failure is
            // printed and null is returned.
            val future = Glide.with(context).asFile().load(imageUri).submit()
            file = future.get()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return file
    }

    override fun loadImage(id: Int, imageUri: Any, imageView: ImageView) {
        Glide.with(imageView).load(imageUri).into(imageView)
    }
}
