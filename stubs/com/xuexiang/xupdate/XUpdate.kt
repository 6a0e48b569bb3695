// Stand-in for XUpdate's entry point (com.xuexiang.xupdate.XUpdate): the global settings and the
// download service; no update check runs here, so the failure listener is never called.
package com.xuexiang.xupdate

import android.app.Application
import com.xuexiang.xupdate.listener.OnUpdateFailureListener
import com.xuexiang.xupdate.proxy.IUpdateHttpService

class XUpdate private constructor() {
    var application: Application? = null
        private set
    var isDebug = false
        private set
    var isWifiOnly = true
        private set
    var isGet = false
        private set
    var isAutoMode = false
        private set
    var isSilentInstall = false
        private set
    var onUpdateFailureListener: OnUpdateFailureListener? = null
        private set
    /** The service downloads go through. */
    var updateHttpService: IUpdateHttpService? = null
        private set

    fun debug(isDebug: Boolean): XUpdate = apply { this.isDebug = isDebug }

    fun isWifiOnly(isWifiOnly: Boolean): XUpdate = apply { this.isWifiOnly = isWifiOnly }

    fun isGet(isGet: Boolean): XUpdate = apply { this.isGet = isGet }

    fun isAutoMode(isAutoMode: Boolean): XUpdate = apply { this.isAutoMode = isAutoMode }

    fun setOnUpdateFailureListener(listener: OnUpdateFailureListener): XUpdate = apply { onUpdateFailureListener = listener }

    fun supportSilentInstall(supportSilentInstall: Boolean): XUpdate = apply { isSilentInstall = supportSilentInstall }

    fun setIUpdateHttpService(updateHttpService: IUpdateHttpService): XUpdate = apply { this.updateHttpService = updateHttpService }

    fun init(application: Application) {
        this.application = application
    }

    companion object {
        private val instance = XUpdate()

        @JvmStatic
        fun get(): XUpdate = instance
    }
}
