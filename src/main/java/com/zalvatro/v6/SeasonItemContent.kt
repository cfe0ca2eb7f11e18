/*
 * Renders one season entry of the seasons row and marks it selected when its index equals
 * selectedSeasonIndex. Its focus requester is kept by index in seasonsFocusRequesters. Its
 * modifier adds focus properties built with favoriteFocusRequester, a focus listener and a click
 * action that both receive selectedSeasonIndex, and a key handler given the episodes' requester
 * map.
 */
package com.zalvatro.v6

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.onKeyEvent
import com.zalvatro.app.SeasonItem
import com.zalvatro.app.SeasonUiModel

/**
 * Item content of the seasons row: one focusable season entry per index.
 */
class SeasonItemContent(
    private val items: List<*>,
    private val seasonsFocusRequesters: SnapshotStateMap<Int, FocusRequester>,
    private val celeste: Long,
    private val selectedSeasonIndex: MutableIntState,
    private val favoriteFocusRequester: FocusRequester,
    private val episodesFocusRequesters: SnapshotStateMap<Int, FocusRequester>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val temporada = items[index] as SeasonUiModel
        // getOrPut reuses the requester for this index on each recomposition, so the same entry is
        // reached through the shared map.
        val focusRequester =
            seasonsFocusRequesters.getOrPut(index) { FocusRequester() }
        // Reading intValue during composition makes the entries recompose when the selected index
        // changes; with value 2, only the entry at index 2 is selected.
        val isSelected =
            selectedSeasonIndex.intValue == index
        SeasonItem(
            name = temporada.name,
            isSelected = isSelected,
            celeste = celeste,
            false,
            modifier = Modifier
                .focusRequester(focusRequester)
                .focusProperties(
                    remember(index) { FavoriteUpFocusProperties(index, favoriteFocusRequester) })
                .onFocusChanged(
                    remember(index) { SeasonFocusListener(index, selectedSeasonIndex) })
                .onKeyEvent(remember { FirstEpisodeKeyHandler(episodesFocusRequesters) }),
            onClick = remember(
                index
            ) { SeasonSelectAction(index, selectedSeasonIndex) },
        )
    }
}
