/*
 * Immutable value for one search result; every field after title may be null, and url_video
 * defaults to null when not supplied.
 */
package com.zalvatro.v6.network

import androidx.annotation.Keep

@Keep
data class SearchResultItem(
    val id: Long,
    val type: String,
    val title: String,
    val release_year: Int?,
    val poster: String?,
    val fondo: String?,
    val clasificacion: String?,
    val duracion: String?,
    val sinopsis: String?,
    val cve_cat_tipo_contenido: Int?,
    val url_video: String? = null
)
