/*
 * Settings for the ad screen: image source, display time in milliseconds, click link and
 * skip-button visibility.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdScreenPlugin(
    val useLaunchImage: Boolean, // 启动画面
    val imageUrl: String, // 图片网址
    val milliseconds: Long, // 毫秒数
    val linkUrl: String, // 链接网址
    val showSkip: Boolean // 显示跳过
)
