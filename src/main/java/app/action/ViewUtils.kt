/*
 * View helpers for dp to pixel conversion, title bar colours from the shown app bar config or from
 * colour resources, a borderless ripple, and detaching a view.
 */
package app.action

import android.content.res.Resources
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import cn.obrevan.app.R
import com.obrevan.hello.MainApplication

/**
 * View 相关的实用工具方法
 */
/**
 * dp值转px值
 */
fun dpToPx(dpValue: Int): Int {
    val appDisplay = Resources.getSystem()
    // Uses the system display metrics. The integer product is divided by 160.0 and truncated, so
    // 10 dp at 480 dpi gives 30 px and 1 dp at 240 dpi gives 1 px.
    return (appDisplay.displayMetrics.densityDpi * dpValue / 160.0).toInt()
}

fun getTitleBarForegroundColor(): Int {

    // When the appBar is hidden, the default colour resource is resolved, so callers always get a
    // colour int.
    return if (AppState.config?.appBar?.show == true) {
        // parseColor throws IllegalArgumentException if the configured string is not a valid
        // colour.
        Color.parseColor(AppState.config!!.appBar!!.foregroundColor) // 自定义配置颜色
    } else {
        ContextCompat.getColor(MainApplication.context!!, R.color.titlebar_foreground) // 默认颜色
    }
}

fun getTitleBarBackgroundColor(): Int {

    return if (AppState.config?.appBar?.show == true) {
        Color.parseColor(AppState.config!!.appBar!!.backgroundColor) // 自定义配置颜色
    } else {
        ContextCompat.getColor(MainApplication.context!!, R.color.titlebar_background) // 默认颜色
    }
}

/**
 * 添加无边界水波纹效果
 */
fun View.addCircleRipple() {
    val value = TypedValue()

    context.theme
            .resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, value, true)

    setBackgroundResource(value.resourceId)
}

fun removeFromParent(child: View) {
    val p = child.parent

    if (p != null && p is ViewGroup) {
        p.removeView(child)
    }
}
