/*
 * Status bar settings read from JSON. Every field has a default, so a missing key keeps the value
 * given here.
 */
package com.obrevan.hello

import app.action.StatusBarForegroundColor
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StatusBarPlugin (
        val show: Boolean = false,
        val useDefaultColor: Boolean = false,
        val backgroundColor: String = "0xFFFFFFFF",
        val foregroundColor: StatusBarForegroundColor = StatusBarForegroundColor.dark
)
