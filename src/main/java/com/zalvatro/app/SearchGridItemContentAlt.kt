/*
 * Draws the grid cell at an index as a result card. A click passes the item straight to the result
 * callback and leaves the keyboard alone.
 */
package com.zalvatro.app

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.zalvatro.v6.network.SearchResultItem

// Tarjeta de resultado; al pulsarla abre el resultado.
class SearchGridItemContentAlt(
    private val items: List<Any?>,
    private val celeste: Color,
    private val onResultClick: (SearchResultItem) -> Unit
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, idx: Int) {
        // Any entry that is not a SearchResultItem makes this cast throw.
        val item = items[idx] as SearchResultItem
        // The click object is kept across recompositions while the callback and the item stay the
        // same.
        val onClk = remember(onResultClick, item) {
            ResultClickAction(onResultClick, item)
        }
        SearchResultCard(
            item = item,
            celeste = celeste,
            onClick = onClk
        )
    }
}
