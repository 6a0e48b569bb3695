package app.action

import android.app.Activity
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager

/**
 * 更新当前的Tab标签
 */
fun resumeCurrentTab() {
    // Despite its name, this calls goBack on the current tab.
    val currentTab = getCurrentTab()
    currentTab?.goBack()
}

/**
 * 更新当前的Tab标签
 */
fun pauseCurrentTab() {
    val currentTab = getCurrentTab()
    // Despite its name, this calls goForward on the current tab.
    currentTab?.goForward()
}

fun getCurrentTab(): WebContainer? {
    // Returns null when the page at pageCount has not been instantiated yet.
    return AppState.menuSlots[AppState.pageCount]
}

/**
 * 在当前标签中加载其首页
 */
fun refreshTabTitle() {
    val items = AppState.config
    // 获取当前标签的首页地址
    val homeUrl: String = if (items?.bottomTabBar == null) {
        AppState.config?.base?.siteUrl ?: ""
    } else {
        // Assumes pageCount is a valid index into items. Out of range, this throws.
        AppState.config!!.bottomTabBar!!.items[AppState.pageCount].url
    }
    val currentTab = getCurrentTab()
    currentTab?.loadUrl(homeUrl)
}

/**
 * 重新加载当前的标签页面
 */
fun reloadCurrentTab() {
    val currentTab = getCurrentTab()
    currentTab?.reload()
}

/**
 * 创建标签页容器
 */
fun createTabPager(activity: Activity): ViewPager {
    val adapter = TabPagerAdapter(activity)
    // A new pager shows page 0, which getCurrentTab must follow.
    AppState.pageCount = 0
    val tabPager = TabViewPager(activity).apply {
        id = ViewCompat.generateViewId()
        setAdapter(adapter)
        // 10 kept off-screen pages keeps up to 21 WebContainers alive, so tabs are not reloaded on
        // swipe.
        offscreenPageLimit = 10// 限制缓存页数
        addOnPageChangeListener(TabPageChangeListener(activity))
    }
    return tabPager
}
