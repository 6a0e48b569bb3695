package com.obrevan.hello

import d.f.a.JsonClass

/**
 * Moshi generates ScanPluginJsonAdapter from this declaration.
 */
@JsonClass(generateAdapter = true)
data class ScanPlugin(
        val stub: String
)
