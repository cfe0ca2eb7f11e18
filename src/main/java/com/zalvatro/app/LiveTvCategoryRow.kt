/*
 * Renders the category entry of a lazy list at a given index and registers its focus requester in
 * the shared map under that index, so code holding the map can move focus to any visible category.
 * Focus changes go to a listener built around the interaction trigger. Clicks go to an action that
 * receives the index together with the selected-index and UI-mode state holders.
 */
package com.zalvatro.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color

import com.zalvatro.v6.CategoryTabAction
import com.zalvatro.v6.network.LiveTvCategory

class LiveTvCategoryRow(
    private val items: List<LiveTvCategory>,
    private val focusRequesters: MutableMap<Int, FocusRequester>,
    private val highlightSelectionColor: Color,
    private val interactionTrigger: MutableState<Int>,
    private val selectedCategoryIndex: MutableState<Int>,
    private val currentUiMode: MutableState<TvUiMode>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Reading items[index] throws if the index falls outside the list, so callers must pass
        // indices within the list size.
        val category = items[index]
        val focusRequester = remember { FocusRequester() }

        // The map entry for this index is overwritten on every composition, and because the
        // requester is remembered, the stored object stays the same across recompositions.
        focusRequesters[index] = focusRequester

        CategoryRowItem(
            title = category.nombre,
            highlightSelectionColor = highlightSelectionColor,
            modifier = Modifier
                .focusRequester(focusRequester)
                .onFocusChanged(remember { CategoryFocusListener(interactionTrigger) }),
            onClick = remember(index) {
                CategoryTabAction(index, selectedCategoryIndex, currentUiMode)
            }
        )
    }
}
