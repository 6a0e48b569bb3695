/*
 * Holds the tab bar style, a default-color flag, three color strings and the ordered list of tab
 * items.
 */
package com.obrevan.hello

import app.action.BottomTabIconMode
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BottomTabBarPlugin(
    val style: BottomTabIconMode,
    val useDefaultColor: Boolean,
    val foregroundColor: String,
    val unselectForegroundColor: String,
    val backgroundColor: String,
    val items: List<BottomTabBarItem>
)
