package app.action

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import app.action.icon.IconValue
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.obrevan.hello.MainActivity

/**
 * Applies the parts of the config that the main layout does not: the status bar and the floating
 * button.
 */
object AppInitializer {
    fun init(activity: MainActivity) {
        applyStatusBar(activity)
        addFloatingButton(activity)
    }

    private fun applyStatusBar(activity: MainActivity) {
        // With no statusBar section the window keeps what the theme gave it.
        val statusBar = AppState.config?.statusBar ?: return
        val window = activity.window
        if (!statusBar.show) {
            // The status bar is hidden, so its colour and icon settings are skipped.
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            return
        }
        if (!statusBar.useDefaultColor) {
            // statusBarColor only takes effect with DRAWS_SYSTEM_BAR_BACKGROUNDS set and
            // TRANSLUCENT_STATUS cleared.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // parseColor throws IllegalArgumentException on a string it cannot read, such as an
            // empty one.
            window.statusBarColor = Color.parseColor(statusBar.backgroundColor)
        }
        // Dark icons and text are what the light-status-bar flag asks for (API 23 and up).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Other visibility flags are kept; only the light-status-bar bit is set or cleared.
            val flags = window.decorView.systemUiVisibility
            window.decorView.systemUiVisibility = if (statusBar.foregroundColor == StatusBarForegroundColor.dark)
                flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            else
                flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    private fun addFloatingButton(activity: MainActivity) {
        val plugin = AppState.config?.floatingButton ?: return
        // The layout of the pages and bars, so that the button can be laid out above the bottom bar.
        val body = activity.tabPager?.parent as? RelativeLayout ?: return
        val button = FloatingActionButton(activity)
        button.id = View.generateViewId()
        // With useDefaultColor the theme's accent colour stays as the background.
        if (!plugin.useDefaultColor) {
            button.backgroundTintList = ColorStateList.valueOf(Color.parseColor(plugin.backgroundColor))
        }
        val iconColor = if (plugin.useDefaultColor) Color.WHITE else Color.parseColor(plugin.foregroundColor)
        // An icon of 0 counts as unset and falls back to the type's icon.
        val icon = if (plugin.icon != 0) plugin.icon else ActionHandler.iconFor(plugin.action.type)
        button.setImageDrawable(IconicsDrawable(activity).apply {
            icon(icon.toChar(), IconValue.fa)
            color(IconicsColor.colorInt(iconColor))
            size(IconicsSize.dp(24))
        })
        button.setOnClickListener { ActionHandler.handle(activity, plugin.action) }

        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.ALIGN_PARENT_END)
        // Kept clear of the bottom tab bar, whatever its height.
        val bar = activity.bottomNavigationBar
        if (bar != null) params.addRule(RelativeLayout.ABOVE, bar.id) else params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        // 16 dp on every side, e.g. 32 px at density 2.
        val margin = dpToPx(16)
        params.setMargins(margin, margin, margin, margin)
        // Placed over the pages but under the full-screen video container (a later sibling of this layout).
        body.addView(button, params)
    }
}
