/*
 * Robolectric tests that check when the app starts the JPush and Getui SDKs, using shadows that
 * record the arguments of each call instead of running the SDKs. JPush is checked through the
 * Application's onCreate; Getui and the permission request are checked through the start of
 * MainActivity, each driven by useConfig. The recording lists live in companion objects and so
 * last across tests, which is why each test clears them first.
 */
package com.obrevan.hello

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import cn.jpush.android.api.JPushInterface
import com.igexin.sdk.PushManager
import com.obrevan.hello.TestSupport.startMain
import com.obrevan.hello.TestSupport.useConfig
import com.obrevan.hello.push.GetuiIntentService
import com.obrevan.hello.push.GetuiPushService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The push SDKs' entry points are shadowed to see what the app hands them. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PushTest.JPushCalls::class, PushTest.GetuiCalls::class], instrumentedPackages = ["cn.jpush.android.api", "com.igexin.sdk"])
class PushTest {
    /**
     * Replaces the static JPushInterface.init and appends each context it receives.
     */
    @Implements(JPushInterface::class)
    class JPushCalls {
        companion object {
            val contexts = mutableListOf<Context?>()
            @JvmStatic @Implementation fun init(context: Context?) { contexts += context }
        }
    }

    @Implements(PushManager::class)
    class GetuiCalls {
        /**
         * Both Getui entry points append to the same list, so a test sees the order of initialize
         * and registerPushIntentService as well as the service class each one was given.
         */
        @Implementation fun initialize(context: Context?, service: Class<*>) { calls += context to service }
        @Implementation fun registerPushIntentService(context: Context?, service: Class<*>) { calls += context to service }
        companion object { val calls = mutableListOf<Pair<Context?, Class<*>>>() }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)

    @Test
    fun jpushStartsWithTheApplicationOnlyWhenConfigured() {
        JPushCalls.contexts.clear()
        useConfig()
        // onCreate is called again by hand after each useConfig, because the application was
        // created before this test set its config.
        app.onCreate()
        assertEquals(emptyList<Context?>(), JPushCalls.contexts)
        useConfig("""{"jpush":{"stub":"k"}}""")
        app.onCreate()
        assertEquals(listOf<Context?>(app), JPushCalls.contexts)
    }

    @Test
    fun missingPermissionsAreAskedAndGetuiStartsEitherWay() {
        for (c in listOf(GetuiPushService::class.java, GetuiIntentService::class.java))
            // getServiceInfo throws NameNotFoundException for a component that is not declared, so
            // these calls check that both Getui services exist in the manifest.
            app.packageManager.getServiceInfo(ComponentName(app, c), 0)
        val getui = listOf<Pair<Context?, Class<*>>>(app to GetuiPushService::class.java, app to GetuiIntentService::class.java)
        GetuiCalls.calls.clear()
        useConfig("""{"getui":{"stub":"k"}}""")
        val main = startMain()
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(2001, request.requestCode)
        assertEquals(perms.toList(), request.requestedPermissions.toList())
        // Getui has already started before any permission answer arrives.
        assertEquals(getui, GetuiCalls.calls)
        // A mixed answer, with one permission granted and one denied, must be handled without
        // throwing.
        main.onRequestPermissionsResult(2001, perms, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))

        shadowOf(app).grantPermissions(*perms)
        GetuiCalls.calls.clear()
        assertNull(shadowOf(startMain()).lastRequestedPermission)
        assertEquals(getui, GetuiCalls.calls)
        GetuiCalls.calls.clear()
        useConfig()
        startMain()
        assertEquals(emptyList<Any>(), GetuiCalls.calls)
    }
}
