package app.action

import android.graphics.Typeface
import com.mikepenz.iconics.Iconics
import com.mikepenz.iconics.typeface.ITypeface

/**
 * Icon font read from assets; names using the ypa prefix resolve to this typeface.
 */
class IconFontProvider : ITypeface {
    override fun getMappingPrefix(): String {
        return "ypa"
    }

    override fun getFontRes(): Int {
        return 0 // 0: read font from asset dir
    }

    companion object {
        /**
         * Loaded once, on first access; Iconics must already hold an application context.
         */
        val iconTypeface: Typeface = Typeface.createFromAsset(Iconics.applicationContext.assets, "fonts/iconfont.ttf")
    }
}
