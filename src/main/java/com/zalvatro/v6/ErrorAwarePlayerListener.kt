/*
 * Tracks the health of one player slot and, after a playback error, keeps reloading its stream
 * until it plays again. Each instance watches one ExoPlayer at index in the shared streamErrors
 * list. It writes null when the player becomes ready, "reconnecting" on an error, and "offline"
 * when the retries are used up. It reports errors and recoveries through onError only for the
 * active slot, or for slot 0 in mobile vertical mode. The retry loop runs in the given scope, and
 * each listener has at most one loop running at a time.
 */
package com.zalvatro.v6

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.zalvatro.v6.network.LiveTvChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class ErrorAwarePlayerListener(
    private val streamErrors: SnapshotStateList<String?>,
    private val index: Int,
    private val isMobileVertical: Boolean,
    private val onError: (String?) -> Unit,
    private val scope: CoroutineScope,
    private val activeSlot: MutableIntState,
    private val activeEvents: SnapshotStateList<LiveTvChannel?>,
    private val player: ExoPlayer
) : Player.Listener {
    private var retryJob: Job? = null

    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY) {
            streamErrors[index] = null
            if (index == activeSlot.intValue || (isMobileVertical && index == 0)) onError(null)
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        streamErrors[index] = "reconnecting"
        if (index == activeSlot.intValue || (isMobileVertical && index == 0)) onError("Error: ${error.errorCodeName} | ${error.cause?.message ?: ""}")
        // Reload the stream periodically until it plays again or the attempts run out; an error
        // raised by a retry's own prepare leaves the running loop to go on
        if (retryJob?.isActive == true) return
        retryJob = scope.launch {
            var retries = 0
            // There are up to 15 attempts, each a 4-second wait plus a 3-second readiness check,
            // so giving up takes at most about 105 seconds.
            while (retries < 15 && isActive) {
                retries++
                delay(4000)
                // A slot with no channel or no URL still uses up an attempt, and it skips the
                // 3-second check.
                val targetUrl = activeEvents[index]?.url_video ?: continue
                try {
                    player.stop()
                    player.clearMediaItems()
                    player.setMediaItem(MediaItem.fromUri(targetUrl))
                    player.prepare()
                    player.play()
                    delay(3000)
                    if (player.playbackState == Player.STATE_READY) return@launch
                } catch (_: Exception) { }
            }
            // This line is reached only when no attempt found the player ready, because a success
            // returns early.
            if (retries >= 15 || !isActive) streamErrors[index] = "offline"
        }
    }
}
