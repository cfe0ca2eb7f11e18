/*
 * Holds one message, where imagen_url may be null and only leido can change after creation.
 */
package com.zalvatro.v6.network

import androidx.annotation.Keep

@Keep
data class MessageItem(
    val id: String,
    val tipo: String,
    val titulo: String,
    val mensaje: String,
    val imagen_url: String?,
    var leido: Boolean
)
