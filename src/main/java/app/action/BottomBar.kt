/*
 * Builds the bottom navigation bar from the bottomTabBar config. It adds one menu item with an
 * icon-font glyph for each configured tab, sets colors through a selected/unselected
 * ColorStateList, and picks sizes by the tab style. A listener turns each tap into a page switch
 * on the activity's tabPager. Menu item ids equal the tab indices, which ties a tapped item to a
 * pager page and to AppState.currentTabIndex.
 */
package app.action

import android.graphics.Color
import android.content.res.ColorStateList
import android.view.MenuItem
import androidx.core.view.ViewCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomnavigation.LabelVisibilityMode
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.obrevan.hello.MainActivity
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx

fun createBottomBar(activity: MainActivity): BottomNavigationViewEx {
    val bar = BottomNavigationViewEx(activity)

    bar.id = ViewCompat.generateViewId()

    // bar content
    val menu = bar.menu
    if (AppState.config?.bottomTabBar != null) {
        for (i in AppState.config!!.bottomTabBar!!.items.indices) {
            val tab = AppState.config!!.bottomTabBar!!.items[i]
            // The loop index becomes the item id. For example, the third configured tab gets id 2,
            // which is later read back as pager page 2.
            val item = menu.add(0, i, 0, tab.text)
            item.icon =  IconicsDrawable(bar.context).apply {
                // tab.icon is converted to a char and drawn as that glyph from the asset icon
                // font.
                icon(tab.icon.toChar(), IconFontProvider.iconTypeface)
                // Icons start in the unselected color, and the tint list set below recolors
                // whichever item is selected.
                color(IconicsColor.parse(AppState.config!!.bottomTabBar!!.unselectForegroundColor))
                size(IconicsSize.dp(24))
            }
        }
    }


    // bar style
    val plugin = AppState.config!!.bottomTabBar!!
    bar.setBackgroundColor(Color.parseColor(plugin.backgroundColor))
    val unselectedColor = Color.parseColor(plugin.unselectForegroundColor)
    val selectedColor = Color.parseColor(plugin.foregroundColor)
    // first entry: unselected state, second entry: selected state
    val colorList = ColorStateList(arrayOf(
            intArrayOf(-android.R.attr.state_selected),
            intArrayOf(android.R.attr.state_selected)
    ), intArrayOf(unselectedColor, selectedColor))
    bar.itemTextColor = colorList
    bar.itemIconTintList = colorList
    bar.labelVisibilityMode = LabelVisibilityMode.LABEL_VISIBILITY_LABELED
    bar.isItemHorizontalTranslationEnabled = false

    // Each mode tunes sizes on the bar; the icon-only height is 16 + 36 dp, converted by dpToPx.
    if (plugin.style == BottomTabIconMode.onlyIcon) {
        bar.setIconSize(36f, 36f)
        bar.setTextVisibility(false)
        bar.setItemHeight(dpToPx(16 + 36))
    } else if (plugin.style == BottomTabIconMode.onlyText) {
        // This padding is in raw pixels, unlike the item height above, which dpToPx converts.
        bar.setPadding(0, 28, 0, 28)
        bar.setTextSize(16f)
        bar.setIconVisibility(false)
    } else {
        bar.setTextSize(14f)
    }


    // bind page content with bar item
    bar.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            val index = item.itemId
            // Only switches the page when it differs from the current one, or when there is no
            // tabPager.
            if (activity.tabPager == null || index != activity.tabPager!!.currentItem) {
                // Passing false switches pages with no smooth scroll. When tabPager is null, only
                // the stored index changes.
                activity.tabPager?.setCurrentItem(index, false)
                    AppState.currentTabIndex = index
                }
            // Returning true lets the bar mark the tapped item as selected.
            return true
        }
    })

    return bar
}
