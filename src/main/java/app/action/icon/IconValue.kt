package app.action.icon

import android.graphics.Typeface
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome

/**
 * Typefaces for icons given by char code (IconicsDrawable.icon(char, typeface)).
 */
object IconValue {
    /**
     * The FontAwesome 5 font (R.font.fontawesome_font_v5_9_0); loaded on first use, once Iconics
     * holds the application context.
     */
    val fa: Typeface
        get() = FontAwesome.rawTypeface
}
