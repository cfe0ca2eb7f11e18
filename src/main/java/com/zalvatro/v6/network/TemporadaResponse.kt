/*
 * Pairs an integer status and count with a non-null list of EpisodeData entries.
 */
package com.zalvatro.v6.network

import androidx.annotation.Keep

@Keep
data class TemporadaResponse(
    val status: Int,
    val count: Int,
    val data: List<EpisodeData>
)
