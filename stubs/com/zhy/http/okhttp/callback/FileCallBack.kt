// Stand-in for okhttputils' FileCallBack (com.zhy.http.okhttp.callback): saves the body to
// destFileDir/destFileName, reporting progress on the main thread.
package com.zhy.http.okhttp.callback

import com.zhy.http.okhttp.OkHttpUtils
import java.io.File
import java.io.FileOutputStream
import okhttp3.Response

abstract class FileCallBack(private val destFileDir: String, private val destFileName: String) : Callback<File>() {

    override fun parseNetworkResponse(response: Response, id: Int): File {
        val body = response.body() ?: throw IllegalStateException("response has no body")
        val total = body.contentLength()
        val dir = File(destFileDir)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val file = File(dir, destFileName)
        body.byteStream().use { input ->
            FileOutputStream(file).use { output ->
                val buf = ByteArray(2048)
                var sum = 0L
                while (true) {
                    val len = input.read(buf)
                    if (len == -1) break
                    output.write(buf, 0, len)
                    sum += len
                    val progress = sum * 1.0f / total
                    OkHttpUtils.delivery.post { inProgress(progress, total, id) }
                }
            }
        }
        return file
    }
}
