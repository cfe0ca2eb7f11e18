package com.zalvatro.v6

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import com.zalvatro.v6.network.SectionItem

internal class SectionGridItem(
    private val items: List<SectionItem>,
    private val focusRequesters: MutableMap<Int, FocusRequester>,
    private val selectedIndex: Int,
    private val unreadMessagesCount: Int,
    private val onIndexChange: (Int) -> Unit,
    private val handleSectionAction: (SectionItem) -> Unit
) {
    @Composable
    fun invoke(
        lazyGridItemScope: LazyGridItemScope,
        index: Int
    ) {
        val section: SectionItem = items[index]
        // remember keeps the same requester for this item across recompositions.
        val requester = remember { FocusRequester() }
        // Registers this item's requester on every composition, replacing any earlier entry for
        // the index, so other code can focus items by index.
        focusRequesters.put(index, requester)
        val isSelected = selectedIndex == index
        // Only the messages section shows the unread badge count
        val unreadCount = if (section.type == "msj") unreadMessagesCount else 0
        val modifier = Modifier.focusRequester(requester)
        // Keyed remember reuses the callback until onIndexChange or index changes.
        val onFocusChanged = remember(onIndexChange, index) {
            FocusIndexCallback(onIndexChange, index)
        }
        val cardModifier: Modifier = modifier.onFocusChanged(onFocusChanged)
        // isSelected is a key, so the click action is rebuilt when selection changes instead of
        // keeping the value it was created with.
        val onClick = remember(isSelected, handleSectionAction, section, onIndexChange, index) {
            SectionClickAction(isSelected, handleSectionAction, section, onIndexChange, index, requester)
        }

        SectionCardItem(
            section,
            isSelected,
            true,
            unreadCount,
            cardModifier,
            onClick
        )
    }
}
