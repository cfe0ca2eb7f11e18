/*
 * Holds one episode record whose fields are all nullable, so readers must handle missing values.
 */
package com.zalvatro.v6.network

import androidx.annotation.Keep

@Keep
data class EpisodeData(
    val nombre: String?,
    val temporada: String?,
    val capitulo: String?,
    val url_video: String?,
    val sinopsis: String?
)
