package com.zalvatro.v6

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.zalvatro.app.SeriePosterItem
import com.zalvatro.v6.network.MovieItem

/**
 * Ítem de póster de la fila móvil de series; al pulsarlo llama a
 * onSerieClick con la serie de esa posición.
 */
class MobileCategoryRowItem(
    private val items: List<MovieItem>,
    private val celeste: Color,
    private val isCwCategory: Boolean,
    private val onSerieClick: (MovieItem) -> Unit
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The click lambda captures the series at this index, not a later lookup by position.
        val serie = items[index]
        SeriePosterItem(
            serie,
            celeste,
            isCwCategory,
            modifier = Modifier.width(110.dp).height(160.dp),
            onClick = { onSerieClick(serie) }
        )
    }
}
