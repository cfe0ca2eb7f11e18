/*
 * Handles keys for one channel entry in the split-screen picker. On key-down of DPAD center, Enter
 * or numpad Enter, it runs the same add sequence as AddSplitChannelAction and consumes the event.
 * Other keys and key-up events return false, so they pass on to other handlers.
 */
package com.zalvatro.v6

import android.content.Context
import androidx.compose.runtime.MutableState
import com.zalvatro.app.*
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key
import com.zalvatro.v6.network.LiveTvChannel
import kotlinx.coroutines.CoroutineScope

/**
 * Handler de teclas para agregar un canal en split-screen.
 */
internal class SplitChannelKeyHandler(
    private val channel: LiveTvChannel,
    private val context: Context,
    private val splitChannels: MutableState<List<LiveTvSplitChannel>>,
    private val splitAudioIndex: MutableState<Int>,
    private val splitShowingChannelList: MutableState<Boolean>,
    private val coroutineScope: CoroutineScope
) : (KeyEvent) -> Boolean {

    override fun invoke(keyEvent: KeyEvent): Boolean {
        // Only key-down is acted on, so one press adds the channel once and not again on release.
        if (keyEvent.type == KeyEventType.KeyDown) {
            if (keyEvent.key == Key.DirectionCenter || keyEvent.key == Key.Enter || keyEvent.key == Key.NumPadEnter) {
                val newPlayer = com.zalvatro.v6.createSplitPlayer(context)
                splitChannels.value = splitChannels.value + LiveTvSplitChannel(channel = channel, exoPlayer = newPlayer)
                // The audio is reapplied with the existing index, so adding a channel does not
                // move audio to the new one.
                updateSplitAudio(splitAudioIndex, splitChannels, splitAudioIndex.value)
                splitShowingChannelList.value = false
                com.zalvatro.v6.loadStreamFn(coroutineScope, channel, newPlayer)
                // Returning true consumes the key so no other handler acts on the same press.
                return true
            }
        }
        return false
    }
}
