/*
 * Receives the Tencent SDK's share callbacks and only logs completion, error or cancellation at
 * verbose level under AppState.logTag.
 */
package app.action.share

import android.util.Log
import app.action.AppState
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError

class QqShareListener : IUiListener {
    override fun onComplete(result: Any?) {
        Log.v(AppState.logTag, "qqapi BaseUiListener $result")
    }

    override fun onError(error: UiError) {
        Log.v(AppState.logTag, "qqapi BaseUiListener $error")
    }

    override fun onCancel() {
        Log.v(AppState.logTag, "qqapi BaseUiListener onCancel")
    }
}
