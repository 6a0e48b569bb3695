/*
 * Shares the current tab's page to QQ or Qzone through the Tencent SDK. initTencent must run
 * first, because it stores the Tencent instance in AppState.shareHandler. Both share methods do
 * nothing while that is null, or when there is no current tab. Each share method builds a Bundle
 * with the page title, the URL as both summary and target, and the configured app icon as the
 * image.
 */
package app.action.share

import android.os.Bundle
import app.action.AppState
import app.action.getCurrentTab
import com.tencent.tauth.Tencent
import com.obrevan.hello.MainActivity

object QqShareHelper {
    fun initTencent(activity: MainActivity) {
        val appId = AppState.config?.setting?.qqAppID
        // appId is read through safe calls, so it is null when config or setting is missing, and
        // it is passed on as is.
        AppState.shareHandler = Tencent.createInstance(appId, activity.applicationContext)
    }

    fun shareToQq(activity: MainActivity) {
        val tab = getCurrentTab() ?: return
        val bundle = Bundle()
        bundle.putInt("req_type", 1)
        bundle.putString("title", tab.getPageTitle())
        bundle.putString("summary", tab.getCurrentUrl())
        bundle.putString("targetUrl", tab.getCurrentUrl())
        // The non-null assertion throws if AppState.config has not been loaded by the time of
        // sharing.
        bundle.putString("imageUrl",  AppState.config!!.base.appIcon)
        AppState.shareHandler?.shareToQQ(activity, bundle, activity.shareCallback)
    }

    fun shareToQzone(activity: MainActivity) {
        val tab = getCurrentTab() ?: return
        val bundle = Bundle()
        bundle.putInt("req_type", 1)
        bundle.putString("title", tab.getPageTitle())
        bundle.putString("summary", tab.getCurrentUrl())
        bundle.putString("targetUrl", tab.getCurrentUrl())
        // Qzone takes the image as a list of URLs under the same key, unlike the single string
        // sent to QQ.
        val imageUrls = arrayListOf(
            AppState.config!!.base.appIcon
        )
        bundle.putStringArrayList("imageUrl", imageUrls)
        AppState.shareHandler?.shareToQzone(activity, bundle, activity.shareCallback)
    }
}
