/*
 * Callback for a web view's file picker requests; implementers deliver the chosen file through the
 * given ValueCallback.
 */
package app.webview

import android.annotation.TargetApi
import android.net.Uri
import android.os.Build
import android.webkit.ValueCallback

interface FileChooserCallback {
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String?)
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    fun onShowFileChooser(uploadMsg: ValueCallback<*>, acceptType: String)
}
