/*
 * Holds a single required string property named stub.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JpushPlugin(
    val stub: String,
)
