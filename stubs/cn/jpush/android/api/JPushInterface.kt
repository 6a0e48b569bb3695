// Stand-in for JPush's JPushInterface (cn.jpush.android.api): no JPush service is there, so
// init registers nothing and no push ever arrives.
package cn.jpush.android.api

import android.content.Context
import android.util.Log

object JPushInterface {
    @JvmStatic
    fun init(context: Context?) {
        Log.i("JPushInterface", "init: no JPush service here, push stays off")
    }
}
