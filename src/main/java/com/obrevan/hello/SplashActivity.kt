/*
 * Runs the app's start-up step: it asks the server for this app's info, falls back to the row
 * stored on the device, and then opens MainActivity. onCreate calls requestAppInfo, which posts
 * the app key and its kind to the server without blocking. A good reply is turned into an AppInfo
 * in AppState.cachedIcon, stored by persistInfoAndOpen, and its plugins string is parsed into
 * AppState.config. Any failure goes to loadCachedInfo, which loads the stored row by app key.
 * AppState.config must already be set before this activity is created, and every path ends in
 * openMain.
 */
package com.obrevan.hello

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import app.action.AppInfo
import app.action.AppState
import app.action.database
import androidx.appcompat.app.AppCompatActivity
import com.squareup.moshi.JsonDataException
import cn.obrevan.app.R
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.parseOpt
import org.jetbrains.anko.db.replace
import org.jetbrains.anko.db.select
import org.jetbrains.anko.doAsync

class SplashActivity : AppCompatActivity() {
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestAppInfo()
    }

    private fun requestAppInfo() {
        // AppState.config is dereferenced with !!, so it must be filled before onCreate runs, or
        // this line throws.
        val url = "${AppState.config!!.base.apiPrefix}/catalyst/pack/client/info"
        val payload = PackClientGetInfoRequest(AppState.config!!.base.appKey, "apk")
        val payloadAdapter = AppState.moshi.adapter<PackClientGetInfoRequest>(PackClientGetInfoRequest::class.java)
        val jsonString= payloadAdapter.toJson(payload)
        val requestBody = RequestBody.create(MediaType.get("application/json; charset=utf-8"), jsonString)
        val request = Request.Builder().url(url).post(requestBody).build()
        // A new client is built for each call, and these timeouts apply to it. Going over any of
        // them, for example a reply slower than 5 s, ends in onFailure and the stored row.
        val client = OkHttpClient.Builder()
            .readTimeout(5, TimeUnit.SECONDS)
            .writeTimeout(2, TimeUnit.SECONDS)
            .connectTimeout(3, TimeUnit.SECONDS)
            .build()
        // enqueue returns at once and calls back on an OkHttp worker thread, so each branch moves
        // back to the UI thread before it touches AppState or the activity.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.v(AppState.logTag, "packAppInfo failed ${e.toString()}")
                this@SplashActivity.runOnUiThread {
                    this@SplashActivity.loadCachedInfo()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // A missing or empty body goes the failure way: the stored row is loaded on the UI
                // thread.
                val responseString = response.body()?.string()
                if (responseString.isNullOrEmpty()) {
                    this@SplashActivity.runOnUiThread { this@SplashActivity.loadCachedInfo() }
                    return
                }
                // The body is read on the worker thread, but parsing and every AppState update run
                // on the UI thread. This keeps them in the same order as the fallback path.
                this@SplashActivity.runOnUiThread(
                    Runnable{
                        val responseAdapter = AppState.moshi.adapter<PackClientGetInfoResponse>(PackClientGetInfoResponse::class.java)
                        // fromJson can also return null, for a body that is just JSON null. That
                        // case goes through the same fallback as a parse error.
                        val payload = try { responseAdapter.fromJson(responseString) } catch (e: IOException) { null } catch (e: JsonDataException) { null }
                        // Anything other than a parsed payload with return_code "SUCCESS" (an error
                        // page, malformed JSON, a missing key) is treated like a network failure and
                        // uses the stored row.
                        if (payload == null || payload.return_code != "SUCCESS") {
                            this@SplashActivity.loadCachedInfo()
                            return@Runnable
                        }
                        // Copies all thirteen reply fields into a new AppInfo, replacing whatever
                        // was cached before. persistInfoAndOpen then reads it back through the !!
                        // operator.
                        AppState.cachedIcon = AppInfo(
                            payload.pack_app_id,
                            payload.app_key,
                            payload.deleted,
                            payload.disabled,
                            payload.product_level,
                            payload.product_platform,
                            payload.product_start_at,
                            payload.product_end_at,
                            payload.android_update_version,
                            payload.android_update_package_url,
                            payload.android_update_package_size,
                            payload.android_update_desc,
                            payload.plugins
                        )
                        this@SplashActivity.persistInfoAndOpen()
                    }
                )

            }
        })
    }

    /**
     * Loads the stored row whose app_key matches the configured key. The database work runs in the
     * background, and the result comes back on the UI thread. Without a match, AppState is left
     * unchanged and MainActivity still opens.
     */
    private fun loadCachedInfo() {
        // The key is read on the calling thread, before the background block starts.
        val appKey = AppState.config!!.base.appKey
        doAsync {
            this@SplashActivity.database.use {
                select("app_info")
                    .whereSimple("app_key = ?", appKey)
                    .exec {
                        // parseOpt yields null when no row matches, which takes the branch below
                        // the let.
                        parseOpt(classParser<AppInfo>())
                            ?.let { info -> this@SplashActivity.runOnUiThread {
                                AppState.cachedIcon = info.copy()
                                // AppState.config takes whatever the stored plugins JSON parses
                                // to, so the config saved with the last good reply wins.
                                AppState.config = AppState.configAdapter.fromJson(info.plugins)
                                this@SplashActivity.openMain()
                            } }
                            ?: this@SplashActivity.runOnUiThread { this@SplashActivity.openMain() }
                    }
            }
        }
    }

    /**
     * Needs AppState.cachedIcon to be set, which requestAppInfo does just before calling this.
     */
    private fun persistInfoAndOpen() {
        // The write runs in the background, and nothing below waits for it, so MainActivity can
        // start before the row is stored.
        doAsync {
            this@SplashActivity.database.use {
                AppState.cachedIcon!!.let {info ->
                    replace("app_info",
                        "pack_app_id" to info.pack_app_id,
                        "app_key" to info.app_key,
                        "deleted" to info.deleted,
                        "disabled" to info.disabled,
                        "product_level" to info.product_level,
                        "product_platform" to info.product_platform,
                        "product_start_at" to info.product_start_at,
                        "product_end_at" to info.product_end_at,
                        "android_update_version" to info.android_update_version,
                        "android_update_package_url" to info.android_update_package_url,
                        "android_update_package_size" to info.android_update_package_size,
                        "android_update_desc" to info.android_update_desc,
                        "plugins" to info.plugins
                    )
                }
            }
        }
        AppState.cachedIcon!!.let {
            // The plugins string holds the config JSON, so each good reply also replaces
            // AppState.config.
            AppState.config = AppState.configAdapter.fromJson(it.plugins)
        }
        this@SplashActivity.openMain()
    }

    /**
     * The single exit of the splash flow. It sets the real theme and layout, starts MainActivity,
     * and calls finish, so the back button does not return here.
     */
    private fun openMain() {
        this@SplashActivity.setTheme(R.style.AppTheme)
        this@SplashActivity.setContentView(R.layout.activity_splash)
        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
        this@SplashActivity.finish()
    }
}
