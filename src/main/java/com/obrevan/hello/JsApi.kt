/*
 * Exposes seven navigation and utility actions to JavaScript. Each method ignores its arguments
 * and calls ActionHandler.handle with a null first argument and an ActionItem of the matching
 * ActionType. It then reports "success" to the callback once handle returns.
 */
package com.obrevan.hello

import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import app.action.ActionHandler
import app.action.ActionType
import app.webview.ResultCallback

@Keep
class JsApi {
    @JavascriptInterface
    fun back(args: Any, handler: ResultCallback<*>) {
        // The callback is cast unchecked to ResultCallback<String>. "success" is sent whatever the
        // action did, but not if handle throws.
        ActionHandler.handle(null, ActionItem(ActionType.back))
        (handler as ResultCallback<String>).onResult("success")
    }

    @JavascriptInterface
    fun scan(args: Any, handler: ResultCallback<*>) {
        ActionHandler.handle(null, ActionItem(ActionType.scan))
        (handler as ResultCallback<String>).onResult("success")
    }

    @JavascriptInterface
    fun share(args: Any, handler: ResultCallback<*>) {
        ActionHandler.handle(null, ActionItem(ActionType.share))
        (handler as ResultCallback<String>).onResult("success")
    }

    @JavascriptInterface
    fun clearCache(args: Any, handler: ResultCallback<*>) {
        ActionHandler.handle(null, ActionItem(ActionType.clearCache))
        (handler as ResultCallback<String>).onResult("success")
    }

    @JavascriptInterface
    fun forward(args: Any, handler: ResultCallback<*>) {
        ActionHandler.handle(null, ActionItem(ActionType.forward))
        (handler as ResultCallback<String>).onResult("success")
    }

    @JavascriptInterface
    fun home(args: Any, handler: ResultCallback<*>) {
        ActionHandler.handle(null, ActionItem(ActionType.home))
        (handler as ResultCallback<String>).onResult("success")
    }

    @JavascriptInterface
    fun reload(args: Any, handler: ResultCallback<*>) {
        ActionHandler.handle(null, ActionItem(ActionType.reload))
        (handler as ResultCallback<String>).onResult("success")
    }

}
