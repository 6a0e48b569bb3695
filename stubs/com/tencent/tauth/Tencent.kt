// Stand-in for the QQ SDK's Tencent (com.tencent.tauth): no QQ app is there, so every share
// fails with a UiError and no activity result is ever QQ's.
package com.tencent.tauth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

class Tencent private constructor(val appId: String?) {
    /** Shares to a QQ chat; without QQ the listener gets onError. */
    fun shareToQQ(activity: Activity, params: Bundle, listener: IUiListener?): Int {
        listener?.onError(UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null))
        return ERROR_QQ_NOT_INSTALLED
    }

    /** Shares to Qzone; without QQ the listener gets onError. */
    fun shareToQzone(activity: Activity, params: Bundle, listener: IUiListener?) {
        listener?.onError(UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null))
    }

    companion object {
        private const val ERROR_QQ_NOT_INSTALLED = -6

        @JvmStatic
        fun createInstance(appId: String?, context: Context): Tencent = Tencent(appId)

        /** Hands a result from QQ to listener; true when it was QQ's. QQ never ran, so none is. */
        @JvmStatic
        fun onActivityResultData(requestCode: Int, resultCode: Int, data: Intent?, listener: IUiListener?): Boolean = false
    }
}
