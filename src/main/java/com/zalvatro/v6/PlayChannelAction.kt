/*
 * When invoked as a no-argument callback, sets the playing channel, hides the UI and increments
 * the shared interaction counter.
 */
package com.zalvatro.v6

import androidx.compose.runtime.MutableState
import com.zalvatro.v6.network.LiveTvChannel

class PlayChannelAction(
    private val channel: LiveTvChannel,
    private val playingChannel: MutableState<LiveTvChannel?>,
    private val isUiVisible: MutableState<Boolean>,
    private val interactionTrigger: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        playingChannel.value = channel
        isUiVisible.value = false
        // Incrementing gives observers of the counter a changed value on every play.
        interactionTrigger.value++
    }
}
