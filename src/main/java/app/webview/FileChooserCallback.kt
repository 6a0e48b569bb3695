package app.webview

import android.annotation.TargetApi
import android.net.Uri
import android.webkit.ValueCallback

interface FileChooserCallback {
    @TargetApi(16)
    fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String?)
    @TargetApi(11)
    fun onShowFileChooser(uploadMsg: ValueCallback<*>, acceptType: String)
}
