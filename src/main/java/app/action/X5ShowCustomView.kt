/*
 * Action for the X5 web client that passes a full-screen custom view and its callback to
 * MainActivity.showCustomView; other contexts are ignored.
 */
package app.action

import android.content.Context
import android.view.View
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.obrevan.hello.MainActivity

class X5ShowCustomView(private val context: Context) : Function2<View, IX5WebChromeClient.CustomViewCallback, Unit> {
    override fun invoke(view: View, callback: IX5WebChromeClient.CustomViewCallback) {
        if (context is MainActivity) {
            context.showCustomView(view, callback)
        }
    }
}
