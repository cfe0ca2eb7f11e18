/*
 * Focus listener that selects the season at index when it gains focus; losing focus leaves the
 * selection unchanged.
 */
package com.zalvatro.v6

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusState

class SeasonFocusListener(private val index: Int, private val selectedSeasonIndex: MutableIntState) : Function1<FocusState, Unit> {
    override fun invoke(focusState: FocusState) {
        if (focusState.isFocused) selectedSeasonIndex.intValue = index
    }
}
