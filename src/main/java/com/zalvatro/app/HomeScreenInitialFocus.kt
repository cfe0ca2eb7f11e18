package com.zalvatro.v6

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.zalvatro.v6.network.SectionItem
import kotlinx.coroutines.delay

suspend fun initialFocus(
    sections: List<SectionItem>,
    selectedIndex: Int,
    isPortrait: Boolean,
    onIndexChange: (Int) -> Unit,
    focusRequesters: Map<Int, FocusRequester>,
    hasFocusedInitial: MutableState<Boolean>
) {
    // Runs once. hasFocusedInitial blocks repeats, and an empty list leaves it unset so a later
    // call can still run.
    if (sections.isNotEmpty() && !hasFocusedInitial.value) {
        delay(300)
        // -1 means no selection: landscape with two or more sections starts at index 1, otherwise
        // index 0.
        val idx = if (selectedIndex == -1) {
            if (!isPortrait && sections.size > 1) 1 else 0
        } else selectedIndex
        
        onIndexChange(idx)
        focusRequesters[idx]?.requestFocus()
        hasFocusedInitial.value = true
    }
}
