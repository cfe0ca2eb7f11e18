/*
 * One category record, with its LiveTvChannel entries held in contenido.
 */
package com.zalvatro.v6.network

import androidx.annotation.Keep

@Keep
data class LiveTvCategory(
    val cve: String,
    val nombre: String,
    val contenido: List<LiveTvChannel>
)
