/*
 * Shows one favorite in a lazy list as a focusable 115 by 170 dp poster. Focus and clicks are
 * reported outward through shared state and a callback. Focus requesters are cached per index in a
 * shared snapshot map, so the same requester is reused across recompositions and can be found by
 * index by anyone holding the map. Index 0 is the exception: it binds the separate first-item
 * requester instead.
 */
package com.zalvatro.v6

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.zalvatro.app.FavoriteItem
import com.zalvatro.app.FavoritePosterItem
import com.zalvatro.v6.network.MovieItem

internal class FavoriteIndexedItemContent(
    private val items: List<FavoriteItem>,
    private val focusRequesters: SnapshotStateMap<Int, FocusRequester>,
    private val celeste: Color,
    private val firstFocusRequester: FocusRequester,
    private val onItemClick: (MovieItem, String) -> Unit,
    private val currentItemCounter: MutableIntState,
    private val focusedItem: MutableState<FavoriteItem?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // The first composition of an index creates and stores a requester, and later compositions
        // reuse it. Index 0 still gets a map entry here, but the modifier below binds
        // firstFocusRequester to it instead.
        val focusRequester = focusRequesters.getOrPut(index) { FocusRequester() }
        val focusRequesterModifier =
            if (index == 0) Modifier.focusRequester(firstFocusRequester) else Modifier.focusRequester(focusRequester)

        FavoritePosterItem(
            item = item,
            borderColor = celeste,
            modifier = Modifier
                .width(115.dp)
                .height(170.dp)
                .then(focusRequesterModifier)
                .onFocusChanged { focusState ->
                    if (focusState.isFocused) {
                        // The counter is one-based, so focusing index 4 stores 5. Both values
                        // change only when focus is gained, so losing focus leaves the last
                        // focused item and count in place.
                        currentItemCounter.intValue = index + 1
                        focusedItem.value = item
                    }
                },
            onClick = { onItemClick(item.movie, item.type) },
        )
    }
}
