/*
 * Holds a single required string, stub, serialized through Moshi.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GetuiPlugin(
  val stub: String
)
