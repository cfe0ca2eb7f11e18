/*
 * Carries a live TV reply of tipo, a timestamp string and a list of LiveTvCategory values.
 */
package com.zalvatro.v6.network

import androidx.annotation.Keep

@Keep
data class LiveTvResponse(
    val tipo: String,
    val timestamp: String,
    val categorias: List<LiveTvCategory>
)
