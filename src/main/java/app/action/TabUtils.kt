package app.action

import android.app.Activity
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager

/**
 * 当前标签页后退
 */
fun goBackInCurrentTab() {
    val currentTab = getCurrentTab()
    currentTab?.goBack()
}

/**
 * 当前标签页前进
 */
fun goForwardInCurrentTab() {
    val currentTab = getCurrentTab()
    currentTab?.goForward()
}

fun getCurrentTab(): WebContainer? {
    // Returns null when the page at currentTabIndex has not been instantiated yet.
    return AppState.tabs[AppState.currentTabIndex]
}

/**
 * 在当前标签中加载其首页
 */
fun loadHomeInCurrentTab() {
    // 获取当前标签的首页地址
    val homeUrl: String = if (AppState.config?.bottomTabBar == null) {
        AppState.config?.base?.siteUrl ?: ""
    } else {
        // Assumes currentTabIndex is a valid index into items. Out of range, this throws.
        AppState.config!!.bottomTabBar!!.items[AppState.currentTabIndex].url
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
    AppState.currentTabIndex = 0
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
