package com.obrevan.hello.push

import com.igexin.sdk.GTIntentService

/**
 * Receives Getui's events; PushInit registers it with PushManager.registerPushIntentService and
 * the manifest declares it. The app does nothing with push events beyond what GTIntentService does.
 */
class GetuiIntentService : GTIntentService()
