/*
 * Action that hands a WebView's full-screen custom view and its callback to
 * MainActivity.showCustomView; it does nothing for any other context.
 */
package app.action

import android.content.Context
import android.view.View
import android.webkit.WebChromeClient
import com.obrevan.hello.MainActivity

class ShowCustomView(private val context: Context) : Function2<View, WebChromeClient.CustomViewCallback, Unit> {
    override fun invoke(view: View, callback: WebChromeClient.CustomViewCallback) {
        if (context is MainActivity) {
            context.showCustomView(view, callback)
        }
    }
}
