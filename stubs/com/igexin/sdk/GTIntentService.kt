// Stand-in for Getui's GTIntentService (com.igexin.sdk): the service an app extends to receive
// Getui's events; with no Getui here none are delivered and it cannot be bound.
package com.igexin.sdk

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class GTIntentService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
