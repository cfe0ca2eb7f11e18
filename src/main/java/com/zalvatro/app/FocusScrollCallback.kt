package com.zalvatro.v6

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class FocusScrollCallback(
    private val onIndexChange: (Int) -> Unit,
    private val index: Int,
    private val coroutineScope: CoroutineScope,
    private val listState: LazyListState
) : (FocusState) -> Unit {
    /**
     * Each focus gain reports the index at once, then animates the list to that item in the given
     * scope.
     */
    override fun invoke(focusState: FocusState) {
        if (focusState.isFocused) {
            onIndexChange(index)
            coroutineScope.launch {
                // Short pause before scrolling, while the index update above has already been
                // reported.
                delay(50)
                listState.animateScrollToItem(index)
            }
        }
    }
}
