/*
 * Holds drawer settings and their action items, read from JSON through a Moshi-generated adapter.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DrawerPlugin(
    val showAppIcon: Boolean,
    val useDefaultColor: Boolean,
    val foregroundColor: String,
    val backgroundColor: String,
    val actions: List<ActionItem>,
)
