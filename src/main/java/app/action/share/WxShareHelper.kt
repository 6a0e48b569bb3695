/*
 * Shares the current tab's page to WeChat as a webpage message, through an API object kept in
 * AppState.wxApi. registerWxReceiver creates and registers that object and has to run first. Until
 * it has, sendReq is called on a null wxApi and nothing is sent. shareWebpage builds the message
 * synchronously, then loads the app icon with Glide and sends only once the thumbnail is ready.
 */
package app.action.share

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import app.action.AppState
import app.action.ImageUtils
import app.action.getCurrentTab
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object WxShareHelper {
    /**
     * Does nothing and returns null when AppState.config or its wechatShare is null. Otherwise it
     * returns the receiver, which stays registered on the activity until the caller unregisters
     * it.
     */
    fun registerWxReceiver(activity: Activity): BroadcastReceiver? {
        if (AppState.config?.wechatShare != null) {
            AppState.wxApi = WXAPIFactory.createWXAPI(activity, AppState.config!!.setting.wechatAppID, true)
            AppState.wxApi?.registerApp(AppState.config!!.setting.wechatAppID)
            val r = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // Each broadcast with the listened-for action registers the app ID again.
                    AppState.wxApi?.registerApp(AppState.config!!.setting.wechatAppID)
                }
            }

            activity.registerReceiver(r, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
            return r
        }
        return null
    }

    fun shareToSession(activity: Activity) {
        shareWebpage(activity, true)
    }

    fun shareToTimeline(activity: Activity) {
        shareWebpage(activity, false)
    }

    fun shareWebpage(activity: Activity, toSession: Boolean) {
        val tab = getCurrentTab() ?: return
        val webPage = WXWebpageObject()
        webPage.webpageUrl = tab.getCurrentUrl()
        val msg = WXMediaMessage(webPage)
        msg.title = tab.getPageTitle()
        // Falls back to an empty description when the tab has no URL.
        msg.description = tab.getCurrentUrl() ?: ""

        Glide.with(activity)
                .asBitmap()
                .load(AppState.config!!.base.appIcon)
                .centerCrop()
                .into(object : CustomTarget<Bitmap>(108, 108) {

                    override fun onResourceReady(
                            bitmap: Bitmap,
                            transition: Transition<in Bitmap>?
                    ) {
                        // The bitmap arrives at 108x108 because of the target size and centerCrop;
                        // 32*1000 = 32000 is passed as the thumbnail limit.
                        msg.thumbData = ImageUtils.compressToLimit(bitmap, 32*1000)

                        val req = SendMessageToWX.Req()
                        // The current time in milliseconds serves as the transaction id.
                        req.transaction = System.currentTimeMillis().toString()
                        req.message = msg
                        if (toSession) {
                            req.scene = SendMessageToWX.Req.WXSceneSession
                        } else {
                            req.scene = SendMessageToWX.Req.WXSceneTimeline
                        }

                        AppState.wxApi?.sendReq(req)
                    }

                    override fun onLoadCleared(drawable: Drawable?) {

                    }
                })
    }
}
