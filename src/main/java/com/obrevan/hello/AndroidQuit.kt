/*
 * Holds the quit method to use, read as a single required field.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AndroidQuit(
    val method: app.action.QuitMode // Quit方法
)
