package com.zalvatro.v6

import androidx.compose.ui.focus.FocusRequester
import com.zalvatro.v6.network.SectionItem

/** Runs the section's action when it is already selected, otherwise selects and focuses it. */
internal class SectionClickAction(
    private val isSelected: Boolean,
    private val handleSectionAction: (SectionItem) -> Unit,
    private val section: SectionItem,
    private val onIndexChange: (Int) -> Unit,
    private val index: Int,
    private val focusRequester: FocusRequester
) : () -> Unit {
    override fun invoke() {
        // isSelected is fixed when the action is created, so a click acts on the state from that
        // moment.
        if (isSelected) {
            handleSectionAction(section)
        } else {
            onIndexChange(index)
            focusRequester.requestFocus()
        }
    }
}
