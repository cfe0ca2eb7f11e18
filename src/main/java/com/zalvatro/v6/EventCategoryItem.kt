/*
 * Renders category rows and the event cards inside them. The class is invoked once per category
 * index and hands EventCategoryRow a slot callback and a channel click handler built from shared
 * state. The function draws one card and registers its FocusRequester in a map keyed by (category,
 * event). When the card gains focus, it reports the index and scrolls the row's horizontal list to
 * that card.
 */
package com.zalvatro.v6

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.media3.exoplayer.ExoPlayer
import com.zalvatro.app.EventCard
import com.zalvatro.app.EventCategoryRow
import com.zalvatro.v6.network.LiveTvCategory
import com.zalvatro.v6.network.LiveTvChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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
    // This is written on every composition, so the map holds the requester of the card composed at
    // this position, such as (2, 5) for the sixth event of the third category.
    focusMap[Pair(catIndex, index)] = focusRequester

    // Remembered per callback and item, so the card keeps a stable lambda until the channel at
    // this index changes.
    val onClick = remember(onClickEvent, item) { { onClickEvent(item) } }
    // Ao focar, rola a lista horizontal até o item
    val onFocus = remember(onItemFocused, index, coroutineScope, horizontalListState) {
        {
            onItemFocused(index)
            coroutineScope.launch {
                // After 50 ms, animateScrollToItem scrolls until the focused index is the first
                // visible item of the row.
                kotlinx.coroutines.delay(50)
                horizontalListState.animateScrollToItem(index)
            }
            // Ends with Unit so the lambda is () -> Unit instead of yielding the launched Job.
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

/**
 * Holds the shared focus, playback and UI state once, and builds the two callbacks for a row each
 * time it is invoked with a category index.
 */
class EventCategoryItem(
    private val items: List<LiveTvCategory>,
    private val celeste: Color,
    private val eventFocusRequesters: MutableMap<Pair<Int, Int>, FocusRequester>,
    private val coroutineScope: CoroutineScope,
    private val players: List<ExoPlayer>,
    private val lastFocusedCat: MutableIntState,
    private val lastFocusedEv: MutableIntState,
    private val activeEvents: SnapshotStateList<LiveTvChannel?>,
    private val isPresenting: MutableState<Boolean>,
    private val lastInteractionTime: MutableState<Long>,
    private val activeSlot: MutableIntState,
    private val isUiVisible: MutableState<Boolean>,
    private val showSideMenu: MutableState<Boolean>,
    private val showSmallTab: MutableState<Boolean>
) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        val category = items[index]
        // Rebuilt only when the row index changes, so each row keeps one callback bound to its own
        // category index.
        val onCategoryClick = remember(index) {
            FocusedSlotCallback(index, lastFocusedCat, lastFocusedEv)
        }
        
        // Keyed only on the scope and the players, so the other state holders are taken from the
        // instance that first built the handler and reused after that.
        val onPlayEvent = remember(coroutineScope, players) {
            ChannelClickHandler(
                activeEvents, coroutineScope, isPresenting, lastInteractionTime, activeSlot, players, 
                isUiVisible, showSideMenu, showSmallTab
            )
        }

        EventCategoryRow(
            index, category, celeste, eventFocusRequesters, 
            onCategoryClick, onPlayEvent
        )
    }
}
