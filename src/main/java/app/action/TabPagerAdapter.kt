/*
 * Supplies one WebContainer per bottom tab to the pager. It loads that tab's home URL and caches
 * the view in AppState.tabs by position, where the tab helpers look it up.
 */
package app.action

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

class TabPagerAdapter(private val activity: Activity) : PagerAdapter() {

    /**
     * This is read once at construction, and with no tab bar configured the pager has a single
     * page.
     */
    private val pageCount = AppState.config?.bottomTabBar?.items?.size ?: 1

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // 判断实例对象是否相等
        return obj as View == view
    }

    override fun getCount(): Int {
        return pageCount
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // 获取当前标签的首页地址
        val homeUrl: String = if (AppState.config?.bottomTabBar == null) {
            // Unlike loadHomeInCurrentTab, this throws when config is null instead of falling back
            // to an empty URL.
            AppState.config!!.base.siteUrl
        } else {
            AppState.config!!.bottomTabBar!!.items[position].url
        }
        val v = WebContainer(activity)
        // 加载首页
        v.loadUrl(homeUrl)
        // 缓存标签
        AppState.tabs[position] = v
        container.addView(v)
        // The view itself is the page key, which is why isViewFromObject compares the object with
        // the view.
        return v
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // 销毁 item
        container.removeView(obj as View)
    }
}
