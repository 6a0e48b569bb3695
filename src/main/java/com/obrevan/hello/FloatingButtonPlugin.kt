/*
 * Holds floating button colors, an icon number and one ActionItem, serialized through Moshi.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FloatingButtonPlugin(
  val useDefaultColor: Boolean,
  val foregroundColor: String,
  val backgroundColor: String,
  val icon: Int,
  val action: ActionItem
)
