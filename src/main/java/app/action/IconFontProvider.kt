package app.action

import android.graphics.Typeface
import com.mikepenz.iconics.Iconics
import com.mikepenz.iconics.typeface.IIcon
import com.mikepenz.iconics.typeface.ITypeface

/**
 * Icon font read from assets; names using the ypa prefix resolve to this typeface. The font's
 * glyphs are used by their char codes, so no icon names are mapped.
 */
class IconFontProvider : ITypeface {
    override val mappingPrefix: String
        get() {
            return "ypa"
        }

    override val fontRes: Int
        get() {
            return 0 // 0: read font from asset dir
        }

    override val rawTypeface: Typeface
        get() = iconTypeface

    override val characters: Map<String, Char>
        get() = emptyMap()

    override val fontName: String
        get() = "iconfont"

    override val version: String
        get() = "1.0.0"

    override val iconCount: Int
        get() = characters.size

    override val icons: List<String>
        get() = characters.keys.toList()

    override val author: String
        get() = ""

    override val url: String
        get() = ""

    override val description: String
        get() = "Icon font from assets/fonts/iconfont.ttf"

    override val license: String
        get() = ""

    override val licenseUrl: String
        get() = ""

    override fun getIcon(key: String): IIcon {
        throw IllegalArgumentException("No icon named $key in $fontName")
    }

    companion object {
        /**
         * Loaded once, on first access; Iconics must already hold an application context.
         */
        val iconTypeface: Typeface = Typeface.createFromAsset(Iconics.applicationContext.assets, "fonts/iconfont.ttf")
    }
}
