/*
 * Composes one poster of a series row and wires up its focus, key and click handling. Handlers are
 * remembered objects built from the callbacks and shared state, and they are chained onto one
 * modifier that goes to SeriePosterItem.
 */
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
import com.zalvatro.app.SeriePosterItem
import com.zalvatro.v6.network.MovieItem

/** One poster of the active series row, at index i of items. */
@Composable
fun SeriesRowItem(i: Int, serie: MovieItem, items: List<Any>, focusRequesters: SnapshotStateMap<Int, FocusRequester>, currentlyFocusedSerie: MovieItem?, celeste: Color, isCwCategory: Boolean, isFirstEver: Boolean, firstRequester: FocusRequester, onNavigateUp: () -> Boolean, onNavigateDown: () -> Boolean, onSerieFocused: (MovieItem, Int) -> Unit, loadMoreSeries: () -> Unit, onSerieClick: (MovieItem) -> Unit, currentItemCounter: MutableIntState, seriesList: MutableState<List<MovieItem>>) {
    run {
        // Throws ClassCastException when the element at i is not a MovieItem.
        val item = items[i] as MovieItem
        // Creates and stores a requester the first time index i composes, so later recompositions
        // reuse the same one from the map.
        val requester = focusRequesters[i] ?: FocusRequester().also { focusRequesters[i] = it }
        // Survives recomposition and is shared with each CategoryRowKeyHandler built below.
        val lastKeyTime = remember { mutableLongStateOf(0L) }
        val isFocused = currentlyFocusedSerie == item
        // When isFirstEver is true and i is 0, firstRequester is attached instead, and the map
        // entry above is created but left unattached.
        val modifier = Modifier.focusRequester(if (isFirstEver && i == 0) firstRequester else requester)
        val keyHandler = remember(onNavigateUp, onNavigateDown) {
            CategoryRowKeyHandler(onNavigateUp, onNavigateDown, lastKeyTime)
        }
        val keyModifier = modifier.onKeyEvent(keyHandler)
        // currentItemCounter and seriesList are not keys, so replacing those objects keeps the old
        // handler.
        val focusHandler = remember(i, onSerieFocused, item, loadMoreSeries) {
            SerieFocusHandler(i, onSerieFocused, item, loadMoreSeries, currentItemCounter, seriesList)
        }
        val focusModifier = keyModifier.onFocusChanged(focusHandler)
        // isFocused is a key, so the handler is rebuilt whenever focus moves onto or off this
        // item.
        val clickHandler = remember(isFocused, onSerieClick, item, requester, onSerieFocused, i) {
            SerieClickHandler(isFocused, onSerieClick, item, requester, onSerieFocused, i, currentItemCounter)
        }
        SeriePosterItem(item, celeste, isCwCategory, focusModifier, clickHandler)
    }
}
