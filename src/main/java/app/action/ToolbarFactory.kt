package app.action

import android.app.Activity
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import app.action.icon.IconValue
import cn.obrevan.app.R
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.obrevan.hello.ActionItem

/**
 * Builds the app bar from AppState.config.appBar: the title centred, the left actions at the start
 * and the right actions at the end, each a button that runs its action.
 */
object ToolbarFactory {
    fun create(activity: Activity): Toolbar {
        // Requires a config with an appBar section, or this throws NullPointerException.
        val appBar = AppState.config!!.appBar!!
        val foregroundColor = getTitleBarForegroundColor()

        val toolbar = Toolbar(activity)
        // The tab pager is laid out below this id.
        toolbar.id = ViewCompat.generateViewId()
        toolbar.setBackgroundColor(getTitleBarBackgroundColor())
        // Zero insets let the start buttons reach the edge.
        toolbar.setContentInsetsAbsolute(0, 0)
        // An empty (not null) title keeps setSupportActionBar from showing the activity label;
        // the title is the centred TextView below, as in the scan and text screens.
        toolbar.title = ""

        val titleView = TextView(activity)
        titleView.id = R.id.toolbar_title
        titleView.text = appBar.title
        titleView.setTextColor(foregroundColor)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        // A long title stays on one line instead of wrapping and making the bar taller.
        titleView.setSingleLine()
        toolbar.addView(titleView, Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))

        appBar.leftActions?.forEach { toolbar.addView(createButton(activity, it, foregroundColor), buttonParams(Gravity.START)) }
        appBar.rightActions?.forEach { toolbar.addView(createButton(activity, it, foregroundColor), buttonParams(Gravity.END)) }
        return toolbar
    }

    /**
     * Each button is 40 dp wide, as tall as the bar, and centred vertically.
     */
    private fun buttonParams(gravity: Int) =
            Toolbar.LayoutParams(dpToPx(40), ViewGroup.LayoutParams.MATCH_PARENT, gravity or Gravity.CENTER_VERTICAL)

    private fun createButton(activity: Activity, action: ActionItem, color: Int): ImageButton {
        // An icon of null or 0 counts as unset and falls back to the type's icon.
        val icon = if (action.icon == null || action.icon == 0) ActionHandler.iconFor(action.type) else action.icon
        val button = ImageButton(activity)
        button.setImageDrawable(IconicsDrawable(activity).apply {
            icon(icon.toChar(), IconValue.fa)
            color(IconicsColor.colorInt(color))
            size(IconicsSize.dp(20))
        })
        button.addCircleRipple()
        // The action's text is the accessibility label; without text the type name is used (tests
        // find buttons by it, e.g. "home").
        button.contentDescription = action.text ?: action.type.name
        button.setOnClickListener { ActionHandler.handle(activity, action) }
        return button
    }
}
