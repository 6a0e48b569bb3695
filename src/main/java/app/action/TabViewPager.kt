package app.action

import android.content.Context
import androidx.viewpager.widget.ViewPager

/**
 * The pager holding one WebContainer per tab; createTabPager sets its adapter and listener.
 */
class TabViewPager(context: Context) : ViewPager(context)
