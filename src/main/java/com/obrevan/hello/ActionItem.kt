/*
 * Describes one action: a required type, optional url, text and icon, and an optional list of
 * nested actions.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ActionItem(
    val type: app.action.ActionType, // 操作类型
    val url: String? = null, // 网址
    val text: String? = null, // 按钮文字
    val actions: List<ActionItem>? = null, // 执行顺序
    val icon: Int? = null // 按钮图标
)
