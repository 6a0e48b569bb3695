/*
 * Adapts an OkHttpUtils FileCallBack to the update library's IUpdateHttpService.DownloadCallback.
 * It forwards the start, progress, finished file and errors one for one. The file itself is
 * written by FileCallBack to path and fileName.
 */
package app.action

import com.zhy.http.okhttp.callback.FileCallBack
import com.xuexiang.xupdate.proxy.IUpdateHttpService
import java.io.File
import okhttp3.Call
import okhttp3.Request

class DownloadCallback(private val callback: IUpdateHttpService.DownloadCallback, destFileDir: String, destFileName: String, path: String, fileName: String)
    : FileCallBack(path, fileName) {
    override fun onResponse(response: File, id: Int) {
        callback.onSuccess(response)
    }

    override fun inProgress(progress: Float, total: Long, id: Int) {
        callback.onProgress(progress, total)
    }

    override fun onBefore(request: Request, id: Int) {
        // The superclass handling runs first, and only then is the update callback told the
        // download has started.
        super.onBefore(request, id)
        callback.onStart()
    }

    override fun onError(call: Call, e: Exception, id: Int) {
        callback.onError(e)
    }
}
