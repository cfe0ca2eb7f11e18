/*
 * Maps the horizontal position of a tap to a playback position. detectSeekTaps passes its own
 * scope so handleSeekTap can divide the tap x by the scope width. The result seeks the ExoPlayer,
 * writes currentPosition directly and increments keyPressTrigger.
 */
package com.zalvatro.v6.ui.screens.player

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer

private suspend fun PointerInputScope.detectSeekTaps(
    exoPlayer: ExoPlayer,
    duration: MutableState<Long>,
    currentPosition: MutableState<Long>,
    keyPressTrigger: MutableIntState,
) {
    detectTapGestures { handleSeekTap(this@detectSeekTaps, exoPlayer, duration, currentPosition, keyPressTrigger, it) }
}

@JvmName("handleSeekTap")
fun handleSeekTap(
    scope: PointerInputScope,
    exoPlayer: ExoPlayer,
    duration: MutableState<Long>,
    currentPosition: MutableState<Long>,
    keyPressTrigger: MutableIntState,
    offset: Offset,
): Any {
    // A duration of zero or less makes the tap do nothing.
    if (duration.value > 0) {
        // Clamping keeps taps past either edge at the start or end. Example: width 1000, x 250,
        // duration 600000 gives ratio 0.25 and a seek to 150000.
        val seekRatio = (offset.x / scope.size.width).coerceIn(0f, 1f)
        val seekPosition = (seekRatio * duration.value).toLong()
        exoPlayer.seekTo(seekPosition)
        // currentPosition is set from the computed value at once rather than read back from the
        // player.
        currentPosition.value = seekPosition
        keyPressTrigger.intValue = keyPressTrigger.intValue + 1
    }
    return Unit
}
