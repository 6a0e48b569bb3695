// Stand-in for okhttputils' Callback (com.zhy.http.okhttp.callback): the events of one request.
package com.zhy.http.okhttp.callback

import okhttp3.Call
import okhttp3.Request
import okhttp3.Response

abstract class Callback<T> {
    /** Called on the calling thread before the request is sent. */
    open fun onBefore(request: Request, id: Int) {
    }

    /** Called on the main thread as the body arrives; progress is the fraction received. */
    open fun inProgress(progress: Float, total: Long, id: Int) {
    }

    /** Called on a background thread to turn the response into the result. */
    abstract fun parseNetworkResponse(response: Response, id: Int): T

    abstract fun onError(call: Call, e: Exception, id: Int)

    abstract fun onResponse(response: T, id: Int)
}
