/*
 * A no-argument callback that makes its single channel both the playing and the focused channel,
 * writing the playing state first.
 */
package com.zalvatro.v6

import androidx.compose.runtime.MutableState
import com.zalvatro.app.setFocusedChannel
import com.zalvatro.app.setPlayingChannel
import com.zalvatro.v6.network.LiveTvChannel

class ChannelSelectAction(
    private val channel: LiveTvChannel,
    private val playingChannelState: MutableState<LiveTvChannel?>,
    private val focusedChannelState: MutableState<LiveTvChannel?>
) : () -> Unit {
    override fun invoke() {
        setPlayingChannel(playingChannelState, channel)
        setFocusedChannel(focusedChannelState, channel)
    }
}
