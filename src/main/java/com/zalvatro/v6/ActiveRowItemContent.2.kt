package com.zalvatro.v6

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import com.zalvatro.v6.network.MovieItem

class ActiveRowItemContent(private val items: List<Any>, private val focusRequesters: SnapshotStateMap<Int, FocusRequester>, private val currentlyFocusedSerie: MovieItem?, private val celeste: Color, private val isCwCategory: Boolean, private val isFirstEver: Boolean, private val firstRequester: FocusRequester, private val onNavigateUp: () -> Unit, private val onNavigateDown: () -> Unit, private val onSerieFocused: (Int, MovieItem) -> Unit, private val loadMoreSeries: () -> Unit, private val onSerieClick: (MovieItem) -> Unit, private val currentItemCounter: MutableIntState, private val seriesList: MutableState<Any>) {
    @Composable
    fun invoke(scope: LazyItemScope, i: Int) {
        // Items in this row must be MovieItem or the cast throws.
        val item = items[i] as MovieItem
        // Creates a requester per index on first use and keeps it in the map for later focus
        // moves.
        val requester = focusRequesters[i] ?: FocusRequester().also { focusRequesters[i] = it }
        // Holds the time of the last handled key, shared with the key handler to pace repeated
        // presses.
        val lastKeyTime = remember { mutableLongStateOf(0L) }
        val isFocused = currentlyFocusedSerie == item
        // Only index 0 on the very first row uses the shared first requester, so initial focus can
        // land there.
        val modifier = Modifier.focusRequester(if (isFirstEver && i == 0) firstRequester else requester)
        val keyHandler = remember(onNavigateUp, onNavigateDown) {
            navigationKeyHandler(onNavigateUp, onNavigateDown, lastKeyTime)
        }
        val keyModifier = modifier.onKeyEvent(keyHandler)
        // Rebuilt when index, item or callbacks change, so focus reports never refer to a stale
        // item.
        val focusHandler = remember(i, onSerieFocused, item, loadMoreSeries) {
            serieFocusHandler(i, onSerieFocused, item, loadMoreSeries, currentItemCounter, seriesList)
        }
        val focusModifier = keyModifier.onFocusChanged(focusHandler)
        // Keyed on isFocused because the click handler is built with the focus state at that
        // moment.
        val clickHandler = remember(isFocused, onSerieClick, item, requester, onSerieFocused, i) {
            serieClickHandler(isFocused, onSerieClick, item, requester, onSerieFocused, i, currentItemCounter)
        }
        SeriePosterItem(item, celeste, isCwCategory, focusModifier, clickHandler)
    }
}
