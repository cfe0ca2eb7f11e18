/*
 * Renders the movie poster at index i of the captured items list as one lazy-row item, sized 110
 * by 160 dp, the same height as the spinner item. A click passes that item to onMovieClick, and
 * isCwCategory turns on the poster's progress display.
 */
package com.zalvatro.v6

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.zalvatro.app.MoviePosterItem
import com.zalvatro.v6.network.MovieItem

class MovieRowItem(
    private val items: List<MovieItem>,
    private val celeste: Long,
    private val isCwCategory: Boolean,
    private val onMovieClick: (MovieItem) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // i must be within the bounds of items, or the list lookup throws.
        val item = items[i]
        val contentColor = Color(celeste.toULong())
        MoviePosterItem(
            movie = item,
            accentColor = contentColor,
            showProgress = isCwCategory,
            modifier = Modifier
                .width(110.dp)
                .height(160.dp),
            onClick = {
                onMovieClick(
                    item
                )
            },
        )
    }
}
