// Stand-in for BottomNavigationViewEx (com.ittianyu.bottomnavigationviewex): material's
// BottomNavigationView with setters for icon/label sizes, item height and the selected index.
package com.ittianyu.bottomnavigationviewex

import android.content.Context
import android.util.TypedValue
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.R
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * Unlike the library's view, this has only a Context constructor, so it cannot be inflated from
 * layout XML.
 */
class BottomNavigationViewEx(context: Context) : BottomNavigationView(context) {
    private var hiddenLabelSizes: Pair<Float, Float>? = null
    private var hiddenIconHeight = 0

    private val menuView: BottomNavigationMenuView
        get() = (0 until childCount).map { getChildAt(it) }.filterIsInstance<BottomNavigationMenuView>().first()

    private val itemViews: List<BottomNavigationItemView>
        get() = menuView.let { menu -> (0 until menu.childCount).map { menu.getChildAt(it) }.filterIsInstance<BottomNavigationItemView>() }

    /** The menu view keeps its item height in a private field, read and written here by reflection. */
    private var itemHeight: Int
        get() = itemHeightField.getInt(menuView)
        set(value) {
            itemHeightField.setInt(menuView, value)
            menuView.requestLayout()
        }

    /** Selects the menu item at index, as a tap on it would. */
    fun setCurrentItem(index: Int): BottomNavigationViewEx {
        selectedItemId = menu.getItem(index).itemId
        return this
    }

    /** Sizes every item's icon to width x height dp. */
    fun setIconSize(width: Float, height: Float): BottomNavigationViewEx {
        for (item in itemViews) {
            val icon = item.iconView
            icon.layoutParams = icon.layoutParams.apply {
                this.width = dpToPx(width)
                this.height = dpToPx(height)
            }
        }
        return this
    }

    /** Shows or hides the labels; hidden labels have text size 0 and take no room. */
    fun setTextVisibility(visibility: Boolean): BottomNavigationViewEx {
        for (item in itemViews) {
            val small = item.smallLabelView
            val large = item.largeLabelView
            if (!visibility) {
                if (hiddenLabelSizes == null) hiddenLabelSizes = small.textSize to large.textSize
                small.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0f)
                large.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0f)
            } else {
                hiddenLabelSizes?.let { (smallSize, largeSize) ->
                    small.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallSize)
                    large.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeSize)
                }
            }
        }
        if (visibility) hiddenLabelSizes = null
        return this
    }

    /** Shows or hides the icons; hiding them takes the icon's height off the item height. */
    fun setIconVisibility(visibility: Boolean): BottomNavigationViewEx {
        val icons = itemViews.map { it.iconView }
        icons.forEach { it.visibility = if (visibility) VISIBLE else INVISIBLE }
        if (!visibility && hiddenIconHeight == 0 && icons.isNotEmpty()) {
            hiddenIconHeight = icons[0].layoutParams.height
            itemHeight -= hiddenIconHeight
        } else if (visibility && hiddenIconHeight != 0) {
            itemHeight += hiddenIconHeight
            hiddenIconHeight = 0
        }
        return this
    }

    /** Sets the label text size of every item, selected or not, in sp. */
    fun setTextSize(sp: Float): BottomNavigationViewEx {
        for (item in itemViews) {
            item.smallLabelView.textSize = sp
            item.largeLabelView.textSize = sp
        }
        return this
    }

    /** Sets the height of the items, and so of the bar, in px. */
    fun setItemHeight(height: Int): BottomNavigationViewEx {
        itemHeight = height
        return this
    }

    private val BottomNavigationItemView.iconView: ImageView
        get() = findViewById(R.id.icon)!!

    private val BottomNavigationItemView.smallLabelView: TextView
        get() = findViewById(R.id.smallLabel)!!

    private val BottomNavigationItemView.largeLabelView: TextView
        get() = findViewById(R.id.largeLabel)!!

    private fun dpToPx(dp: Float): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

    private companion object {
        val itemHeightField = BottomNavigationMenuView::class.java.getDeclaredField("itemHeight").apply { isAccessible = true }
    }
}
