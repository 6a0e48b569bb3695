/*
 * Holds browser options read from JSON by Moshi; only addUaInfo has a default value.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BrowserPlugin(
    val addUaInfo: String = "",
    val autoClearCache: Boolean?,
    val urlApp: Boolean?,
    val pullRefresh: Boolean?
)
