/*
 * Draws the grid cell at an index as a result card. A click hides the software keyboard, when one
 * is present, and then hands the item to the result callback.
 */
package com.zalvatro.app

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.zalvatro.v6.network.SearchResultItem

// Tarjeta de resultado; al pulsarla oculta el teclado y abre el resultado.
class SearchGridItemContent(
    private val items: List<Any?>,
    private val celeste: Color,
    private val keyboardController: SoftwareKeyboardController?,
    private val onResultClick: (SearchResultItem) -> Unit
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, idx: Int) {
        // Every entry must be a SearchResultItem, or this cast throws ClassCastException.
        val item = items[idx] as SearchResultItem
        // The remember is keyed on all three inputs, so recomposition keeps the same click object
        // until one of them changes.
        val onClk = remember(keyboardController, onResultClick, item) {
            ResultClickHideAction(keyboardController, onResultClick, item)
        }
        SearchResultCard(
            item = item,
            celeste = celeste,
            onClick = onClk
        )
    }
}
