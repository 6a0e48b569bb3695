/*
 * A process-wide singleton that holds the parsed configuration, shared SDK handles, tab state and
 * the request codes used across the app.
 */
package app.action

import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.EnumJsonAdapter
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.obrevan.hello.ConfigStruct
import com.tencent.tauth.Tencent

object AppState {
    val logTag = "applog"
    /**
     * An unknown status-bar foreground color string parses as dark, so it does not fail the whole
     * config parse.
     */
    val moshi = Moshi.Builder().add(StatusBarForegroundColor::class.java, EnumJsonAdapter.create(StatusBarForegroundColor::class.java).withUnknownFallback(StatusBarForegroundColor.dark)).build()
    val configAdapter = moshi.adapter(ConfigStruct::class.java)
    @JvmStatic
    var config = configAdapter.fromJson(configJson)

    var cachedIcon: AppInfo? = null
    var cacheCleared = false

    var wxApi: IWXAPI? = null
    var shareHandler: Tencent? = null
    var currentTabIndex = 0

    /**
     * There are ten fixed slots, so a tab index must stay below 10.
     */
    val tabs = arrayOfNulls<WebContainer>(10)

    val scanRequestCode = 1001
    val settingsRequestCode = 1002
}
