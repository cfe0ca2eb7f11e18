/*
 * Pairs a live TV channel with its own ExoPlayer and a replaceable error state.
 */
package com.zalvatro.app

import androidx.media3.exoplayer.ExoPlayer
import com.zalvatro.v6.network.LiveTvChannel

data class SplitChannel(val channel: LiveTvChannel, val exoPlayer: ExoPlayer, var errorState: StreamErrorState = StreamErrorState())
