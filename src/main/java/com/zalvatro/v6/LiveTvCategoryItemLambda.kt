package com.zalvatro.v6

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

import com.zalvatro.app.CategoryRowItem
import com.zalvatro.app.TvUiMode
import com.zalvatro.v6.network.LiveTvCategory

class LiveTvCategoryItemLambda(
    private val items: List<Any?>,
    private val highlightSelectionColor: Color,
    private val selectedCategoryIndex: MutableState<Int>,
    private val currentUiMode: MutableState<TvUiMode>
) {
    /**
     * The item at this index must be a LiveTvCategory, or the cast throws.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val cat = items[index] as LiveTvCategory
        // Keyed by index, so the click lambda is rebuilt only when the row's position changes.
        // Selecting a category also switches the screen to the channel list.
        val onClick = remember(index) { CategoryTabAction(index, selectedCategoryIndex, currentUiMode) }
        CategoryRowItem(
            title = cat.nombre,
            highlightSelectionColor = highlightSelectionColor,
            onClick = onClick
        )
    }
}
