package com.zalvatro.v6

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.media3.exoplayer.ExoPlayer
import com.zalvatro.app.EventCategoryRow
import com.zalvatro.v6.network.LiveTvChannel
import com.zalvatro.v6.network.LiveTvCategory
import kotlinx.coroutines.CoroutineScope

/**
 * Holds shared state for a lazy list of categories and builds one row per index.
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
        // index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val category = items[index]
        // Keyed on index so each row keeps its own handler across recompositions; when the index
        // changes, a new handler is built for the new position.
        val onCategoryClick = remember(index) {
            FocusedSlotCallback(index, lastFocusedCat, lastFocusedEv)
        }
        
        // The handler is rebuilt only when coroutineScope or players change; the state holders it
        // captures are read through, so their later values are still seen without a rebuild.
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
