/*
 * Starts Getui push only when the loaded config has a getui section. PushManager is initialized
 * with GetuiPushService, and GetuiIntentService is then registered as its intent service. If
 * config is still null, nothing is set up.
 */
package app.push

import app.action.AppState
import com.igexin.sdk.PushManager
import com.obrevan.hello.MainApplication
import com.obrevan.hello.push.GetuiIntentService
import com.obrevan.hello.push.GetuiPushService

object PushInit {
    fun initPush() {
        if (AppState.config?.getui != null) {
            PushManager.getInstance().initialize(MainApplication.context, GetuiPushService::class.java)
            PushManager.getInstance().registerPushIntentService(MainApplication.context, GetuiIntentService::class.java)
        }
    }
}
