package com.zalvatro.v6

import androidx.compose.ui.focus.FocusState

internal class FocusIndexCallback(
    private val onIndexChange: (Int) -> Unit,
    private val index: Int
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        // Focus loss also calls this; only a focus gain reports the index.
        if (focusState.isFocused) {
            onIndexChange(index)
        }
    }
}
