/*
 * Logs X5 kernel download completion, install completion and download progress under the tag X5,
 * with each callback's integer.
 */
package com.obrevan.hello

import android.util.Log
import com.tencent.smtt.sdk.TbsListener

class TbsDownloadListener : TbsListener {
    override fun onDownloadFinish(i: Int) {
        Log.i("X5", "内核下载完成 :$i")
    }

    override fun onInstallFinish(i: Int) {
        Log.i("X5", "内核安装完成 :$i")
    }

    override fun onDownloadProgress(i: Int) {
        Log.d("X5", "内核下载进度 :$i")
    }
}
