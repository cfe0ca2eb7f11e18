/*
 * A no-argument callback that, when invoked, stores its fixed category index as the selection and
 * then switches the UI mode to CHANNELS.
 */
package com.zalvatro.v6

import androidx.compose.runtime.MutableState
import com.zalvatro.app.*

class CategoryTabAction(
    private val index: Int,
    private val selectedCategoryIndexState: MutableState<Int>,
    private val currentUiModeState: MutableState<TvUiMode>
) : () -> Unit {
    override fun invoke() {
        setSelectedCategoryIndex(selectedCategoryIndexState, index)
        setCurrentUiMode(currentUiModeState, TvUiMode.CHANNELS)
    }
}
