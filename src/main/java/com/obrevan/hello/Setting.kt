/*
 * Holds six required string IDs, keys and a secret, read from JSON by SettingJsonAdapter.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Setting(
        val wechatAppID: String,
        val qqAppID: String,
        val jpushAppKey: String,
        val getuiAppID: String,
        val getuiAppKey: String,
        val getuiAppSecret: String
)
