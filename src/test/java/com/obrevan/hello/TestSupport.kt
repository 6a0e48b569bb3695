package com.obrevan.hello

import android.os.Looper
import app.action.AppState
import app.action.configJson
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Shared test helpers: config, looper, the activities as the app starts them, a local server. */
object TestSupport {
    /** The built-in config with the given top-level sections replaced or added (a JSON object text). */
    fun useConfig(sections: String = "{}", apiPrefix: String = "http://127.0.0.1:1/api") {
        val config = JSONObject(configJson)
        val extra = JSONObject(sections)
        for (key in extra.keys()) {
            if (extra.isNull(key)) config.remove(key) else config.put(key, extra.get(key))
        }
        config.getJSONObject("base").put("apiPrefix", apiPrefix)
        AppState.config = AppState.configAdapter.fromJson(config.toString())
        AppState.cachedIcon = null
        AppState.tabs.fill(null)
        AppState.currentTabIndex = 0
        AppState.cacheCleared = false
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds (background threads post to it), at most [millis]. */
    fun waitUntil(millis: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            idle()
            if (done()) return true
            Thread.sleep(10)
        }
        return done()
    }

    fun startMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /** A server on this machine: [answer] maps (path, request body) to (status, response body). */
    fun server(answer: (String, String) -> Pair<Int, String>): HttpServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val (status, body) = answer(exchange.requestURI.path, exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
            exchange.close()
        }
        server.start()
        return server
    }

    fun HttpServer.url() = "http://127.0.0.1:${address.port}"
}
