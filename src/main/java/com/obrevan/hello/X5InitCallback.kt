/*
 * Passed to QbSdk.initX5Environment; it logs whether the view kernel loaded and when core
 * initialization finishes.
 */
package com.obrevan.hello

import android.util.Log
import com.tencent.smtt.sdk.QbSdk

class X5InitCallback : QbSdk.PreInitCallback {
    override fun onViewInitFinished(b: Boolean) {
        Log.i("X5", "内核加载结果:$b")
    }

    override fun onCoreInitFinished() {
        Log.i("X5", "内核初始化完毕")
    }
}
