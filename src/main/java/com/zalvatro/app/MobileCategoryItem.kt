/*
 * Renders one lazy-list entry as a MobileCategoryRow, forwarding the API URL, accent color, shared
 * movie, page and total caches, and the click handler held in its fields.
 */
package com.zalvatro.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.graphics.Color
import com.zalvatro.v6.network.MovieCategory
import com.zalvatro.v6.network.MovieItem

internal class MobileCategoryItem(
    private val items: List<Any?>,
    private val apiUrl: String,
    private val celeste: Color,
    private val categoryMoviesCache: SnapshotStateMap<String, List<MovieItem>>,
    private val categoryPageCache: SnapshotStateMap<String, Int>,
    private val categoryTotalCache: SnapshotStateMap<String, Int>,
    private val onMovieClick: (MovieItem) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, itemIndex: Int) {
        // The cast requires every entry reached by itemIndex to be a MovieCategory; any other
        // value throws ClassCastException.
        val category = items[itemIndex] as MovieCategory
        MobileCategoryRow(apiUrl = apiUrl, category = category, celeste = celeste, categoryMoviesCache = categoryMoviesCache, categoryPageCache = categoryPageCache, categoryTotalCache = categoryTotalCache, onMovieClick = onMovieClick)
    }
}
