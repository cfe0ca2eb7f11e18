package com.zalvatro.v6.network

import androidx.annotation.Keep

@Keep
data class MovieItem(
    val cve: String,
    val titulo_latino: String,
    val poster: String,
    val fondo: String,
    val logo: String? = null,
    val imdb_id: String? = null,
    val tmdb_id: String? = null,
    val rating: String? = null,
    val duracion: String,
    val anio: String,
    val clasificacion: String,
    val sinopsis: String,
    val director: String? = null,
    val pais: String? = null,
    val reparto: String? = null,
    val trailer: String? = null,
    val views_count: Int? = 0,
    val videos: List<VideoItem>? = null,
    // Not sent by the server: the title of the category that the item was shown in.
    val categoryTitle: String? = null
)
