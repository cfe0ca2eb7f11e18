package com.zalvatro.v6.network

import androidx.annotation.Keep

/**
 * Respuesta de verificación de código.
 */
@Keep
data class CheckLinkResponse(
    val status: String,
    val mensaje: String? = null,
    val fecha_vencimiento: String? = null,
    val usuario: String? = null,
    val id: String? = null,
    val pin: String? = null,
    val pass: String? = null
)
