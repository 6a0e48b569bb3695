/*
 * Sets up the process at startup: multidex in attachBaseContext, then, in onCreate, icon fonts,
 * activity tracking, the X5 web kernel, push and the in-app update service. Its companion exposes
 * the application context and the activity kept current by ActivityTracker as nullable values
 * readable from anywhere.
 */
package com.obrevan.hello

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log
import androidx.multidex.MultiDex
import app.action.AppState
import app.action.IconFontProvider
import app.action.UrlDownloader
import app.push.JPushInit
import com.tencent.smtt.sdk.QbSdk
import com.xuexiang.xupdate.XUpdate
import com.mikepenz.iconics.Iconics

class MainApplication : Application() {
    override fun attachBaseContext(ctx: Context) {
        super.attachBaseContext(ctx)
        // Installing multidex here, before onCreate, lets classes in secondary dex files load once
        // startup continues.
        MultiDex.install(this)
    }

    private fun initXUpdate() {
        XUpdate.get()
            .debug(true)
            .isWifiOnly(false)
            .isGet(true)
            .isAutoMode(false)
            .setOnUpdateFailureListener(UpdateErrorListener)
            .supportSilentInstall(false)
            .setIUpdateHttpService(UrlDownloader())
            .init(this)
    }

    /**
     * 开通应用间隙追踪，使得在任何Activity里面可以拿到当前Activity实例
     */
    private fun registerActivityTracker() {
        registerActivityLifecycleCallbacks(ActivityTracker())
    }

    companion object {
        /**
         * Kept internal so ActivityTracker can write it; other code reads it through activity,
         * which is null before the first activity is created and after any pause.
         */
        internal var currentActivity: Activity? = null
        private var appContext: Context? = null
        val activity: Activity?
            get() = currentActivity
        val context: Context?
            get() = appContext
    }

    override fun onCreate() {
        Log.v(AppState.logTag, "MainApplication.onCreate")
        super.onCreate()
        // The context getter stays null until this line runs.
        MainApplication.appContext = this
        Iconics.init(applicationContext)
        Iconics.registerFont(IconFontProvider())
        registerActivityTracker()
        initX5()
        JPushInit.initJPush()
        initXUpdate() // 初始化应用内更新
    }

    private fun initX5() {
        // 允许在未连接wifi条件下下载X5内核
        QbSdk.setDownloadWithoutWifi(true)

        // 监听内核下载与安装进度
        QbSdk.setTbsListener(TbsDownloadListener())

        // 初始化X5内核环境
        QbSdk.initX5Environment(applicationContext, X5InitCallback())
    }
}
