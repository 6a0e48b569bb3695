/*
 * App bar settings: visibility, a title, colors as strings, and optional left and right ActionItem
 * lists that may be null.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class AppBarPlugin(
  public val show: Boolean,
  public val title: String,
  public val useDefaultColor: Boolean,
  public val foregroundColor: String,
  public val backgroundColor: String,
  public val leftActions: List<ActionItem>?,
  public val rightActions: List<ActionItem>?
)
