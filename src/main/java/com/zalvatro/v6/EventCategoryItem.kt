package com.zalvatro.v6

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import com.zalvatro.app.EventCard
import com.zalvatro.v6.network.LiveTvChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Renders one event card in a horizontal category row, registering its focus requester under
 * (catIndex, index) so other rows can move focus to it.
 */
@Composable
fun EventCategoryItem(
    scope: LazyItemScope,
    index: Int,
    items: List<LiveTvChannel>,
    focusMap: MutableMap<Pair<Int, Int>, FocusRequester>,
    catIndex: Int,
    highlightColor: Color,
    onClickEvent: (LiveTvChannel) -> Unit,
    onItemFocused: (Int) -> Unit,
    coroutineScope: CoroutineScope,
    horizontalListState: LazyListState
) {
    val item = items[index]
    val focusRequester = remember { FocusRequester() }
    // Rewritten on every recomposition, so the map always points at the requester this composition
    // remembers.
    focusMap[Pair(catIndex, index)] = focusRequester

    val onClick = remember(onClickEvent, item) { { onClickEvent(item) } }
    // Ao focar, rola a lista horizontal até o item
    val onFocus = remember(onItemFocused, index, coroutineScope, horizontalListState) {
        {
            onItemFocused(index)
            coroutineScope.launch {
                // The short delay lets focus settle before scrolling; the scroll is animated and
                // runs off the focus callback.
                kotlinx.coroutines.delay(50)
                horizontalListState.animateScrollToItem(index)
            }
            // Keeps the lambda's type as () -> Unit instead of returning the Job.
            Unit
        }
    }

    EventCard(
        event = item,
        highlightColor = highlightColor,
        focusRequester = focusRequester,
        onClick = onClick,
        onFocus = onFocus
    )
}
