/*
 * Single channel record with five non-null strings, including url_video and both epg fields.
 */
package com.zalvatro.v6.network

import androidx.annotation.Keep

@Keep
data class LiveTvChannel(
    val nombre: String,
    val poster: String,
    val url_video: String,
    val epg_ahora: String,
    val epg_despues: String
)
