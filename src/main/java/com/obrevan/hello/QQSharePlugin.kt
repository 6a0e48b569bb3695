/*
 * Moshi-mapped value holding one required string named stub.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class QQSharePlugin(val stub: String)
