/*
 * One introduction slide's text and image link, all three required strings.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IntroductionPage(
    val title: String,
    val content: String,
    val imageUrl: String,
)
