// Stand-in for okhttputils' RequestCall (com.zhy.http.okhttp.request): runs the request on
// OkHttp's threads; onResponse or onError reach the callback on the main thread.
package com.zhy.http.okhttp.request

import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.Callback
import java.io.IOException
import okhttp3.Call
import okhttp3.Request
import okhttp3.Response

class RequestCall(private val request: Request) {
    /**
     * Always 0 here, while okhttputils passes the id set on the request builder.
     */
    private val id = 0

    /** Calls onBefore at once, then enqueues the request; a non-2xx answer is an error. */
    fun <T> execute(callback: Callback<T>) {
        callback.onBefore(request, id)
        OkHttpUtils.okHttpClient.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                sendFailResult(call, e, callback)
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    if (call.isCanceled) {
                        sendFailResult(call, IOException("Canceled!"), callback)
                        return
                    }
                    if (!response.isSuccessful) {
                        sendFailResult(call, IOException("request failed , reponse's code is : ${response.code()}"), callback)
                        return
                    }
                    val result = callback.parseNetworkResponse(response, id)
                    OkHttpUtils.delivery.post { callback.onResponse(result, id) }
                } catch (e: Exception) {
                    sendFailResult(call, e, callback)
                } finally {
                    response.body()?.close()
                }
            }
        })
    }

    private fun sendFailResult(call: Call, e: Exception, callback: Callback<*>) {
        OkHttpUtils.delivery.post { callback.onError(call, e, id) }
    }
}
