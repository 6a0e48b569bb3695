/*
 * Introduction screen settings: a start-button flag, three colour strings and the ordered pages,
 * all required.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IntroductionScreenPlugin(
    val showStartButton: Boolean,
    val backgroundColor: String,
    val foregroundColor: String,
    val startButtonColor: String,
    val pages: List<IntroductionPage>,
)
