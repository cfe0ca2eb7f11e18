/*
 * Holds a movie item with its video URL and size, compared by value.
 */
package com.zalvatro.app

import com.zalvatro.v6.network.MovieItem

data class OfflineMovieUI(
    val movie: MovieItem,
    val videoUrl: String,
    val size: Long
)
