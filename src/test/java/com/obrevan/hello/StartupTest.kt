package com.obrevan.hello

import android.widget.TextView
import app.action.AppState
import cn.obrevan.app.R
import com.obrevan.hello.TestSupport.useConfig
import com.obrevan.hello.TestSupport.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartupTest {
    @Test
    fun offlineSplashOpensMainWithBuiltInConfig() {
        useConfig()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: android.content.Intent? = null
        assert(waitUntil { shadowOf(splash).nextStartedActivity?.also { next = it } != null })
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertEquals("疯狂挖客", main.toolbar!!.findViewById<TextView>(R.id.toolbar_title).text.toString())
        assertNotNull(AppState.menuSlots[0])
        assertEquals("http://www.shop.example/", AppState.menuSlots[0]!!.getCurrentUrl())
    }
}
