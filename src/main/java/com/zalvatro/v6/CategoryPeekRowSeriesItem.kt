package com.zalvatro.v6

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer

import com.zalvatro.v6.network.MovieItem

/**
 * Ítem serie (póster) de la fila de vista previa de la categoría.
 */
class CategoryPeekRowSeriesItem(
    private val items: List<MovieItem>,
    private val isCwCategory: Boolean
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException if index is outside items, so the lazy list's item
        // count must match items.size.
        val serie = items[index]
        SeriePosterItem(
            item = serie,
            celeste = Color.Transparent,
            isCwCategory = isCwCategory,
            modifier = Modifier.graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen },
            onClick = CategoryPeekRowClick
        )
    }
}
