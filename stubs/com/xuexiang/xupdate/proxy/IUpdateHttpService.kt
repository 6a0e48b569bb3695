// Stand-in for XUpdate's IUpdateHttpService (com.xuexiang.xupdate.proxy): the download service an
// app hands to XUpdate, with the callback it reports through.
package com.xuexiang.xupdate.proxy

import java.io.File

interface IUpdateHttpService {
    /** Downloads url into path/fileName, reporting through callback. */
    fun download(url: String, path: String, fileName: String, callback: DownloadCallback)

    fun cancelDownload(url: String)

    interface DownloadCallback {
        fun onStart()
        fun onProgress(progress: Float, total: Long)
        fun onSuccess(file: File)
        fun onError(throwable: Throwable)
    }
}
