/*
 * Holds one required string, stub, which has no default.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WechatSharePlugin (
    val stub: String
)
