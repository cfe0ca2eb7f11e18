/*
 * Groups MovieItem entries under cve and nombre, and total is zero when not given.
 */
package com.zalvatro.v6.network

import androidx.annotation.Keep

@Keep
data class MovieCategory(
    val cve: String,
    val nombre: String,
    val total: Int = 0,
    val contenido: List<MovieItem>
)
