/*
 * Adds the captured channel to the split screen when invoked. It creates a new player, appends the
 * channel and player to the shared list, and reapplies the audio choice with the current index. It
 * then hides the channel list and starts loading the stream.
 */
package com.zalvatro.v6

import android.content.Context
import androidx.compose.runtime.MutableState
import com.zalvatro.app.*
import com.zalvatro.v6.network.LiveTvChannel
import kotlinx.coroutines.CoroutineScope

/**
 * Acción que agrega un canal a la pantalla dividida.
 */
internal class AddSplitChannelAction(
    private val channel: LiveTvChannel,
    private val context: Context,
    private val splitChannels: MutableState<List<LiveTvSplitChannel>>,
    private val splitAudioIndex: MutableState<Int>,
    private val splitShowingChannelList: MutableState<Boolean>,
    private val coroutineScope: CoroutineScope
) : () -> Unit {

    override fun invoke() {
        val newPlayer = com.zalvatro.v6.createSplitPlayer(context)
        // Assigning a new list, rather than changing the old one, is what lets observers of the
        // state see the added entry.
        splitChannels.value = splitChannels.value + LiveTvSplitChannel(channel = channel, exoPlayer = newPlayer)
        updateSplitAudio(splitAudioIndex, splitChannels, splitAudioIndex.value)
        splitShowingChannelList.value = false
        // The stream loads only after the entry is in the list, so the player is already shown
        // when loading begins.
        com.zalvatro.v6.loadStreamFn(coroutineScope, channel, newPlayer)
    }
}
