/*
 * Holds one required string, "stub", which ScanPluginJsonAdapter reads and writes.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScanPlugin(
        val stub: String
)
