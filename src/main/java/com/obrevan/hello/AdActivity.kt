/*
 * Shows a timed ad screen built from AppState.config.adScreen and closes by finishing with
 * RESULT_OK on its own intent. A tap on the image returns linkUrl as an extra. The skip button,
 * the countdown reaching zero, or a missing adScreen all remove that extra before finishing. A
 * background loop wakes once a second and posts each decrement of remainingMillis to the UI
 * thread, which also refreshes the skip label.
 */
package com.obrevan.hello

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import app.action.AppState
import androidx.appcompat.app.AppCompatActivity
import cn.obrevan.app.R
import com.bumptech.glide.Glide
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.sdk27.coroutines.onClick

class AdActivity : AppCompatActivity() {
    /**
     * The countdown in milliseconds; it changes only on the UI thread and is read by the
     * background loop as its stop condition.
     */
    private var remainingMillis = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initActivity()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    private fun initActivity() {
        setContentView(R.layout.activity_ad)
        if (AppState.config?.adScreen != null) {
            // The value falls back to 3000 only when milliseconds is null. A zero or negative
            // value means the loop never runs, so the screen then stays until skip or a link tap.
            remainingMillis = AppState.config?.adScreen?.milliseconds ?: 3000
            val adsImage = findViewById<ImageView>(R.id.ads_image)
            val skip = findViewById<Button>(R.id.skip)
            var imageUrl: String? = AppState.config?.adScreen?.imageUrl
            // useLaunchImage swaps the ad image for the base launch screen URL, and if that is
            // null nothing is loaded.
            if (AppState.config?.adScreen?.useLaunchImage == true) {
                imageUrl = AppState.config?.base?.launchScreen
            }
            if (imageUrl != null) {
                Glide.with(this).load(imageUrl).placeholder(R.drawable.launch_screen).into(adsImage)
            }
            if (AppState.config?.adScreen?.linkUrl != null && AppState.config?.adScreen?.linkUrl != "") {
                adsImage.setOnClickListener {
                    // The launching intent is reused as the result, so the caller reads linkUrl
                    // from it.
                    intent.putExtra("linkUrl",AppState.config?.adScreen?.linkUrl)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
            if (AppState.config?.adScreen?.showSkip == false) {
                skip.visibility = View.GONE
            } else {
                // The label shows whole seconds by integer division, so 3000 shows 3 and 2500
                // shows 2.
                skip.text = "跳过 ${(remainingMillis / 1000).toInt()}"
                skip.onClick {
                    intent.removeExtra("linkUrl")
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
            // Each tick sleeps one second and subtracts 1000, so 3000 ms closes the screen after
            // three ticks; a skip or link tap ends the loop too, so its thread goes back to the pool.
            doAsync {
                while (remainingMillis > 0 && !isFinishing) {
                    Thread.sleep(1000)
                    runOnUiThread {
                        // This is checked again on the UI thread because a skip or link tap may
                        // have finished the activity during the sleep.
                        if (!isFinishing) {
                            remainingMillis -= 1000
                            if (remainingMillis <= 0) {
                                intent.removeExtra("linkUrl")
                                setResult(RESULT_OK, intent)
                                finish()
                            } else {
                                skip.text = "跳过 ${(remainingMillis / 1000).toInt()}"
                            }
                        }
                    }
                }
            }
        } else {
            intent.removeExtra("linkUrl")
            setResult(RESULT_OK, intent)
            finish()
        }
    }
}
