package app.action

import com.zhy.http.okhttp.OkHttpUtils
import d.h.a.f.d_2

/**
 * Downloads a URL into path/fileName through OkHttpUtils, reporting through the given callback.
 */
class UrlDownloader : d_2 {
    override fun a(url: String, path: String, fileName: String, callback: d_2.a_2) {
        val destFileDir = path
        val destFileName = fileName
        OkHttpUtils
            .get()
            .url(url)
            .build()
            .execute(DownloadCallback(callback, destFileDir, destFileName, destFileDir, destFileName))
    }

    /**
     * This overload does nothing.
     */
    override fun a(url: String) {
    }
}
