/*
 * Starts JPush with the application context, but only when the loaded config has a jpush section.
 */
package app.push

import app.action.AppState
import cn.jpush.android.api.JPushInterface
import com.obrevan.hello.MainApplication

object JPushInit {
    fun initJPush() {
        if (AppState.config?.jpush != null) {
            JPushInterface.init(MainApplication.context) // 初始化 JPush
        }
    }
}
