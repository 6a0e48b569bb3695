/*
 * Parent activity that locks the screen orientation from the loaded configuration when it is
 * created.
 */
package com.obrevan.hello

import android.content.pm.ActivityInfo
import android.os.Bundle
import app.action.AppState
import app.action.Orientation
import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only portrait and landscape are mapped. A null config or any other value leaves
        // requestedOrientation unchanged.
        if (AppState.config?.base?.orientation == Orientation.portrait) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else if (AppState.config?.base?.orientation == Orientation.landscape) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }
}
