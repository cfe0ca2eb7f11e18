/*
 * Handles a tap on a live TV channel. It leaves presenting mode and stamps the interaction time.
 * It writes the channel into the active slot and, only when that slot's url_video differs, reloads
 * the slot's player in a coroutine. It then hides the full UI and side menu and shows the small
 * tab, whatever the outcome.
 */
package com.zalvatro.v6

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer

import com.zalvatro.v6.network.LiveTvChannel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ChannelClickHandler(
    private val activeEvents: SnapshotStateList<LiveTvChannel?>,
    private val scope: CoroutineScope,
    private val isPresenting: MutableState<Boolean>,
    private val lastInteractionTime: MutableState<Long>,
    private val activeSlot: MutableIntState,
    private val players: List<ExoPlayer>,
    private val isUiVisible: MutableState<Boolean>,
    private val showSideMenu: MutableState<Boolean>,
    private val showSmallTab: MutableState<Boolean>
) : Function1<LiveTvChannel, Unit> {
    override fun invoke(clickedEvent: LiveTvChannel) {
        isPresenting.value = false
        lastInteractionTime.value = System.currentTimeMillis()
        // activeSlot must be a valid index into both activeEvents and players, or the lookups
        // throw.
        val channel: LiveTvChannel? = activeEvents[activeSlot.intValue]
        // Tapping the channel the slot already shows skips the reload, so playback isn't
        // interrupted. The UI changes below still run.
        if (channel?.url_video != clickedEvent.url_video) {
            activeEvents[activeSlot.intValue] = clickedEvent
            // The slot is read once, so the player that loads is the slot that recorded the
            // channel, even if the active slot changes before the coroutine runs.
            val slot = activeSlot.intValue
            scope.launch {
                // The player is stopped and emptied before the new URI is set, prepared and
                // started.
                players[slot].stop()
                players[slot].clearMediaItems()
                players[slot].setMediaItem(MediaItem.fromUri(clickedEvent.url_video))
                players[slot].prepare()
                players[slot].play()
            }
        }
        isUiVisible.value = false
        showSideMenu.value = false
        showSmallTab.value = true
    }
}
