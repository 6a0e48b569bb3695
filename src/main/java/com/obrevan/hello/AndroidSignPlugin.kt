/*
 * Data holder with one string field, stub, that Moshi reads from JSON.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class AndroidSignPlugin(
  public val stub: String
)
