/*
 * Watches ExoPlayer playback of the current channel and writes the outcome into shared Compose
 * state. Reaching ready marks the channel playing, resets the retry counter and clears the error
 * through onError(null). In normal mode, each player error reports a message and reloads the
 * playing channel's URL until maxSilentRetries is used up; the next error marks the channel
 * offline.
 */
package com.zalvatro.v6

import androidx.compose.runtime.MutableState
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import com.zalvatro.app.ChannelState
import com.zalvatro.app.LiveTvPlayerMode
import com.zalvatro.v6.network.LiveTvChannel

class LiveTvPlayerListener(
    private val onError: (String?) -> Unit,
    private val channelState: MutableState<ChannelState>,
    private val silentRetryCount: MutableState<Int>,
    private val maxSilentRetries: Int,
    private val playerMode: MutableState<LiveTvPlayerMode>,
    private val playingChannel: MutableState<LiveTvChannel?>,
    private val exoPlayer: ExoPlayer
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY) {
            channelState.value = ChannelState.PLAYING
            silentRetryCount.value = 0
            onError(null)
        }
    }
    override fun onPlayerError(error: PlaybackException) {
        // Errors in any other player mode are ignored here.
        if (playerMode.value == LiveTvPlayerMode.NORMAL) {
            onError("Error: ${error.errorCodeName} | Detalle: ${error.cause?.message ?: "Desconocido"}")
            // With maxSilentRetries 3, errors one to three retry and the fourth marks the channel
            // offline.
            if (silentRetryCount.value < maxSilentRetries) {
                silentRetryCount.value++
                // Retry the current channel quietly before marking it offline
                playingChannel.value?.url_video?.let { url ->
                    exoPlayer.setMediaItem(MediaItem.fromUri(url))
                    exoPlayer.prepare()
                    exoPlayer.play()
                }
            } else {
                channelState.value = ChannelState.OFFLINE
            }
        }
    }
}
