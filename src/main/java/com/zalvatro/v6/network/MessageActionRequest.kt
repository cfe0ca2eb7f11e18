/*
 * Bundles a device id, a message id and an action string into one value.
 */
package com.zalvatro.v6.network

import androidx.annotation.Keep

@Keep
data class MessageActionRequest(
    val device_id: String,
    val message_id: String,
    val action: String
)
