/*
 * Two flags, and the JSON adapter requires both.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class AndroidUpdatePlugin(
  public val autoPushNewVersion: Boolean,
  public val forceUpdate: Boolean
)
