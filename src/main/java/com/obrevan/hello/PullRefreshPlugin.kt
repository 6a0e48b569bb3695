/*
 * Holds one flag, enable, which defaults to true when not supplied.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PullRefreshPlugin(val enable: Boolean = true)
