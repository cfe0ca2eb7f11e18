/*
 * Shows one category row of a lazy list: the index picks a category from items, which goes to
 * EventCategoryRow along with the shared focus-requester map. Slot clicks go to a
 * ClickedEventHandler built from the active-event list, active slot, players and coroutine scope.
 */
package com.zalvatro.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.media3.exoplayer.ExoPlayer
import com.zalvatro.v6.ClickedEventHandler
import com.zalvatro.v6.network.LiveTvCategory
import com.zalvatro.v6.network.LiveTvChannel
import kotlinx.coroutines.CoroutineScope

class EventCategoryItemContent(
    private val items: List<LiveTvCategory>,
    private val celeste: Color,
    private val eventFocusRequesters: MutableMap<Pair<Int, Int>, FocusRequester>,
    private val scope: CoroutineScope,
    private val players: List<ExoPlayer>,
    private val activeEvents: SnapshotStateList<LiveTvChannel?>,
    private val activeSlot: MutableIntState
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, i: Int) {
        // An index outside items throws, so i must be a valid position in that list.
        val category: LiveTvCategory = items[i]
        // remember keys only on scope and players, so the handler is rebuilt only when one of
        // those two changes.
        val slotClickHandler: (LiveTvChannel) -> Unit = remember(scope, players) { ClickedEventHandler(activeEvents, scope, activeSlot, players) }
        EventCategoryRow(
            catIdx = i,
            cat = category,
            celeste = celeste,
            eventFocusRequesters = eventFocusRequesters,
            onFocusCategory = { },
            onSlotClick = slotClickHandler
        )
    }
}
