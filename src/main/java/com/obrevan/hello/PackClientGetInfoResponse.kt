/*
 * Immutable record of fifteen required strings, longs and booleans, with property names spelled
 * exactly like the snake_case JSON keys, so no renaming annotations are needed.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PackClientGetInfoResponse(
    val return_code: String,
    val return_msg: String,
    val pack_app_id: Long,
    val app_key: String,
    val deleted: Boolean,
    val disabled: Boolean,
    val product_level: String,
    val product_platform: String,
    val product_start_at: Long,
    val product_end_at: Long,
    val android_update_version: String,
    val android_update_package_url: String,
    val android_update_package_size: Long,
    val android_update_desc: String,
    val plugins: String
)
