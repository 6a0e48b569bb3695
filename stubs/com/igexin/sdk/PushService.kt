// Stand-in for Getui's PushService (com.igexin.sdk): the service an app extends to host Getui's
// push connection; with no Getui here it holds none and cannot be bound.
package com.igexin.sdk

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class PushService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
