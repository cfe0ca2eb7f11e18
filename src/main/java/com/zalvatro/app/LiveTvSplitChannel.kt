/*
 * Pairs a channel with its own ExoPlayer, as held in the split channel list.
 */
package com.zalvatro.app

import androidx.media3.exoplayer.ExoPlayer

import com.zalvatro.v6.network.LiveTvChannel

data class LiveTvSplitChannel(
    val channel: LiveTvChannel,
    val exoPlayer: ExoPlayer
)
