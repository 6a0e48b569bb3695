/*
 * Serves the update library's downloads by running an OkHttpUtils GET for the URL. The response is
 * written to path and fileName, and DownloadCallback relays start, progress, result and errors.
 */
package app.action

import com.zhy.http.okhttp.OkHttpUtils
import com.xuexiang.xupdate.proxy.IUpdateHttpService

class UrlDownloader : IUpdateHttpService {
    override fun download(url: String, path: String, fileName: String, callback: IUpdateHttpService.DownloadCallback) {
        OkHttpUtils
            .get()
            .url(url)
            .build()
            .execute(DownloadCallback(callback, path, fileName, path, fileName))
    }

    /**
     * Cancelling does nothing; a started download runs to its end.
     */
    override fun cancelDownload(url: String) {
    }
}
