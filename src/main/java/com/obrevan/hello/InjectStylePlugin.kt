/*
 * Holds a required code string and file URL for Moshi serialization.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InjectStylePlugin(val code: String, val fileUrl: String)
