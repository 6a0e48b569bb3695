/*
 * Six switches for long-press actions on links and images, all true by default, serialized by
 * LongClickPluginJsonAdapter.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LongClickPlugin(
    val linkOpenInBrowser: Boolean = true,
    val linkCopyUrl: Boolean = true,
    val imageCopyUrl: Boolean = true,
    val imageViewBig: Boolean = true,
    val imageStore: Boolean = true,
    val imageRecognizeQrCode: Boolean = true,
)
