// Stand-in for okhttputils' GetBuilder (com.zhy.http.okhttp.builder): a GET request to url.
package com.zhy.http.okhttp.builder

import com.zhy.http.okhttp.request.RequestCall
import okhttp3.Request

class GetBuilder {
    private var url: String? = null

    fun url(url: String): GetBuilder {
        this.url = url
        return this
    }

    fun build(): RequestCall = RequestCall(Request.Builder().url(url ?: throw IllegalArgumentException("url can not be null.")).get().build())
}
