/*
 * Wraps a list of MessageItem values under the single field mensajes.
 */
package com.zalvatro.v6.network

import androidx.annotation.Keep

@Keep
data class MessageResponse(
    val mensajes: List<MessageItem>
)
