/*
 * Loading animation settings: off and horizontal by default, with a required foreground colour
 * string.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass
import app.action.LoadingAnimationStyle

@JsonClass(generateAdapter = true)
data class LoadingAnimationPlugin(
    val enable: Boolean = false,
    val style: LoadingAnimationStyle = LoadingAnimationStyle.horizontal,
    val foregroundColor: String,
)
