package app.action

import com.zhy.http.okhttp.OkHttpUtils
import com.xuexiang.xupdate.proxy.IUpdateHttpService

/**
 * Downloads a URL into path/fileName through OkHttpUtils, reporting through the given callback.
 */
class UrlDownloader : IUpdateHttpService {
    override fun download(url: String, path: String, fileName: String, callback: IUpdateHttpService.DownloadCallback) {
        val destFileDir = path
        val destFileName = fileName
        OkHttpUtils
            .get()
            .url(url)
            .build()
            .execute(DownloadCallback(callback, destFileDir, destFileName, destFileDir, destFileName))
    }

    /**
     * Cancelling does nothing; a started download runs to its end.
     */
    override fun cancelDownload(url: String) {
    }
}
