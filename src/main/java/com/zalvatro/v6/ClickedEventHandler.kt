/*
 * Loads a clicked channel into the first player slot. It writes the channel to activeEvents[0],
 * sets activeSlot to 0, then reloads players[0] in a coroutine, so both lists need an entry at
 * index 0.
 */
package com.zalvatro.v6

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.zalvatro.v6.network.LiveTvChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ClickedEventHandler(
    private val activeEvents: SnapshotStateList<LiveTvChannel?>,
    private val scope: CoroutineScope,
    private val activeSlot: MutableIntState,
    private val players: List<ExoPlayer>
) : (LiveTvChannel) -> Unit {
    override fun invoke(clickedEvent: LiveTvChannel) {
        val current = activeEvents[0]
        // Channels are compared by video URL. Clicking the channel already in slot 0 does nothing,
        // and an empty (null) slot always loads.
        if (current?.url_video != clickedEvent.url_video) {
            activeEvents[0] = clickedEvent
            activeSlot.intValue = 0
            scope.launch {
                players[0].stop()
                players[0].clearMediaItems()
                players[0].setMediaItem(MediaItem.fromUri(clickedEvent.url_video))
                players[0].prepare()
                players[0].play()
            }
        }
    }
}
