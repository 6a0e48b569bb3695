/*
 * Holds injected code and a file URL, with autoImportYPApi defaulting to false.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InjectCodePlugin(
  val autoImportYPApi: Boolean = false,
  val code: String,
  val fileUrl: String
)
