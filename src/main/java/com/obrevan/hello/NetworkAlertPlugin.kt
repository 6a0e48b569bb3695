/*
 * Three alert switches, for network, not-found and server errors, all off unless set.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NetworkAlertPlugin(
    val enableNetworkErrorAlert: Boolean = false,
    val enableNotFoundAlert: Boolean = false,
    val enableServerErrorAlert: Boolean = false,
)
