/*
 * Immutable record of one bottom tab: a url string, an int icon and a text label.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BottomTabBarItem(
    val url: String,
    val icon: Int,
    val text: String
)
