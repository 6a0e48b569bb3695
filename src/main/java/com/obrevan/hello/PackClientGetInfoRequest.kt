/*
 * Holds two required strings, app_key and app_type, for Moshi JSON mapping.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PackClientGetInfoRequest(val app_key: String, val app_type: String)
