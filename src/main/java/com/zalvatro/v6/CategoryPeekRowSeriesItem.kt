/*
 * Draws one series poster for a category preview row. It passes Color.Transparent where the mobile
 * row passes its accent color, and PeekRowEmptyAction as the click handler.
 */
package com.zalvatro.v6

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer

import com.zalvatro.app.SeriePosterItem
import com.zalvatro.v6.network.MovieItem

/**
 * Ítem serie (póster) de la fila de vista previa de la categoría.
 */
@Composable
fun SeriesPeekItem(index: Int, serie: MovieItem, isCwCategory: Boolean) {
    run {
        // Offscreen compositing renders the poster into its own layer before it is drawn.
        SeriePosterItem(
            serie,
            Color.Transparent,
            isCwCategory,
            modifier = Modifier.graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen },
            onClick = PeekRowEmptyAction
        )
    }
}
