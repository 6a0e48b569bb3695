/*
 * Action for the X5 web client that makes MainActivity leave its custom view.
 */
package app.action

import android.content.Context
import com.obrevan.hello.MainActivity

class X5HideCustomView(private val context: Context) : Function0<Unit> {
    override fun invoke() {
        if (context is MainActivity) {
            context.exitCustomView()
        }
    }
}
