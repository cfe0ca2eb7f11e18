/*
 * Renders one entry of a lazy list of categories. The category at the given index becomes a mobile
 * series row that shares the series, page and total caches and the click callback passed in.
 */
package com.zalvatro.v6

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.graphics.Color

import com.zalvatro.app.MobileCategoryRowSeries
import com.zalvatro.v6.network.MovieCategory
import com.zalvatro.v6.network.MovieItem

class CategoryItemContent(
    private val items: List<MovieCategory>,
    private val apiUrl: String,
    private val celeste: Color,
    private val categorySeriesCache: SnapshotStateMap<String, List<MovieItem>>,
    private val categoryPageCache: SnapshotStateMap<String, Int>,
    private val categoryTotalCache: SnapshotStateMap<String, Int>,
    private val onSerieClick: (MovieItem) -> Unit
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // index must fall within items, or the list lookup throws, so the lazy list's item count
        // has to equal items.size.
        val cat = items[index]
        MobileCategoryRowSeries(
            apiUrl = apiUrl, category = cat, accentColor = celeste,
            categorySeriesCache = categorySeriesCache, categoryPageCache = categoryPageCache,
            categoryTotalCache = categoryTotalCache, onSerieClick = onSerieClick
        )
    }
}
