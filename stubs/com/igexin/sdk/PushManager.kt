// Stand-in for Getui's PushManager (com.igexin.sdk): no Getui service is there, so nothing is
// started or registered and no client id or message ever arrives.
package com.igexin.sdk

import android.content.Context
import android.util.Log

class PushManager private constructor() {
    fun initialize(context: Context?, userPushService: Class<out PushService>) {
        Log.i(TAG, "initialize ${userPushService.name}: no Getui service here, push stays off")
    }

    fun registerPushIntentService(context: Context?, userIntentService: Class<out GTIntentService>) {
        Log.i(TAG, "registerPushIntentService ${userIntentService.name}: no Getui service here, no events will come")
    }

    companion object {
        private const val TAG = "PushManager"
        private val instance = PushManager()

        @JvmStatic
        fun getInstance(): PushManager = instance
    }
}
