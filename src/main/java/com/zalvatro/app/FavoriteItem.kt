/*
 * Pairs a favorited movie with the time it was added and a type label.
 */
package com.zalvatro.app

import com.zalvatro.v6.network.MovieItem

data class FavoriteItem(
    val movie: MovieItem,
    val addedTime: Long,
    val type: String
)
