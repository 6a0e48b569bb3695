// Stand-in for okhttputils' OkHttpUtils (com.zhy.http.okhttp): get() requests run on OkHttp
// (served), their callbacks delivered on the main thread.
package com.zhy.http.okhttp

import android.os.Handler
import android.os.Looper
import com.zhy.http.okhttp.builder.GetBuilder
import okhttp3.OkHttpClient

object OkHttpUtils {
    val okHttpClient: OkHttpClient by lazy { OkHttpClient() }

    internal val delivery: Handler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun get(): GetBuilder = GetBuilder()
}
