/*
 * Renders one preview-row poster for an index with a fixed alpha and no accent or click behaviour.
 * It holds only the items and the progress flag, so nothing here touches focus or shared state.
 */
package com.zalvatro.v6

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import com.zalvatro.app.MoviePosterItem
import com.zalvatro.v6.network.MovieItem

class PeekRowItemContent(
    private val items: List<MovieItem>,
    private val isCwCategory: Boolean
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val previewMovie = items[i]
        // Both blocks are singleton objects, so remembering them returns the same instance on
        // every composition.
        val alphaBlock = remember { PeekRowAlpha }
        val previewModifier = Modifier.graphicsLayer(alphaBlock)
        val clickAction = remember { PeekRowEmptyAction }

        // Sin borde (Transparent) y sin click: es un preview muerto.
        MoviePosterItem(
            movie = previewMovie,
            accentColor = Color.Transparent,
            showProgress = isCwCategory,
            modifier = previewModifier,
            onClick = clickAction
        )
    }
}
