package com.obrevan.hello.push

import com.igexin.sdk.PushService

/**
 * Getui's push service under the app's own name; PushInit hands it to PushManager.initialize and
 * the manifest declares it. All the work is done by the SDK's PushService.
 */
class GetuiPushService : PushService()
