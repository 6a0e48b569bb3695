/*
 * Core app settings: name, icon, launch screen and its duration in milliseconds, version and
 * bundle details, site URL, API prefix and key, and a screen Orientation.
 */
package com.obrevan.hello

import app.action.Orientation
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class Base(
  public val appName: String,
  public val appIcon: String,
  public val launchScreen: String,
  public val launchScreenMilliseconds: Int,
  public val versionType: String,
  public val version: String,
  public val buildNumber: String,
  public val bundleType: String,
  public val bundleId: String,
  public val siteUrl: String,
  public val orientation: Orientation,
  public val platform: String,
  public val appKey: String,
  public val apiPrefix: String
)
