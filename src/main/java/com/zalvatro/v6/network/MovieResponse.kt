/*
 * Carries a tipo string and its list of MovieCategory entries.
 */
package com.zalvatro.v6.network

import androidx.annotation.Keep

@Keep
data class MovieResponse(
    val tipo: String,
    val categorias: List<MovieCategory>
)
