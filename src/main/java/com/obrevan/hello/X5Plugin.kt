/*
 * Holds one flag, enable, which defaults to false when the key is absent from JSON.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class X5Plugin (
    // var means mutable
    var enable: Boolean = false
)
