/*
 * Keeps the bottom navigation bar and AppState.currentTabIndex in step with the pager on each page
 * selection. The context must be a MainActivity, or the cast throws.
 */
package app.action

import android.content.Context
import androidx.viewpager.widget.ViewPager
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import com.obrevan.hello.MainActivity

/**
 * 处理Tab切换行为
 */
class TabPageChangeListener(private val context: Context) : ViewPager.SimpleOnPageChangeListener() {

    override fun onPageSelected(position: Int) {
        ((context as MainActivity).bottomNavigationBar as BottomNavigationViewEx).setCurrentItem(position)
        AppState.currentTabIndex = position
    }
}
