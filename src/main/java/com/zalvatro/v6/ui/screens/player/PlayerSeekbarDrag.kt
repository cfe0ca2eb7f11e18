/*
 * Turns horizontal drags on a seek bar into one playback seek. Drag start and each move write a
 * clamped 0..1 fraction into dragProgress, while isDraggingSeekbar marks the drag as active. Only
 * drag end turns that fraction into milliseconds, calls seekTo on the player and updates
 * currentPosition. Each of these state writes also increments keyPressTrigger. Cancel only clears
 * the dragging flag, so no seek happens.
 */
package com.zalvatro.v6.ui.screens.player

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer

/**
 * Horizontal drag maps the pointer's x across this element's width to a 0..1 fraction. While
 * duration is zero or unknown, the handlers only end a drag.
 */
suspend fun PointerInputScope.seekbarDragGestures(
    duration: MutableState<Long>,
    isDraggingSeekbar: MutableState<Boolean>,
    dragProgress: MutableFloatState,
    keyPressTrigger: MutableIntState,
    exoPlayer: ExoPlayer,
    currentPosition: MutableState<Long>
) {
    detectHorizontalDragGestures(
        onDragStart = { offset -> onDragStart(this, duration, isDraggingSeekbar, dragProgress, keyPressTrigger, offset) },
        onDragEnd = { onDragEnd(exoPlayer, duration, isDraggingSeekbar, dragProgress, currentPosition, keyPressTrigger) },
        onDragCancel = { isDraggingSeekbar.value = false },
        onHorizontalDrag = { change, _: Float ->
            if (duration.value > 0) {
                // Consuming the change keeps other pointer handlers from acting on the same move.
                change.consume()
                // Example: width 1000px and x 250 give 0.25, and x -40 clamps to 0.
                dragProgress.floatValue = (change.position.x / size.width).coerceIn(0f, 1f)
                keyPressTrigger.intValue++
            }
        }
    )
}

@JvmName("onDragStart")
fun onDragStart(
    scope: PointerInputScope,
    duration: MutableState<Long>,
    isDraggingSeekbar: MutableState<Boolean>,
    dragProgress: MutableFloatState,
    keyPressTrigger: MutableIntState,
    offset: Offset
): Any {
    if (duration.value > 0) {
        isDraggingSeekbar.value = true
        // The press point counts as the first position, so a drag that never moves still seeks
        // there on end.
        dragProgress.floatValue = (offset.x / scope.size.width).coerceIn(0f, 1f)
        keyPressTrigger.intValue++
    }
    return Unit
}

fun onDragEnd(
    exoPlayer: ExoPlayer,
    duration: MutableState<Long>,
    isDraggingSeekbar: MutableState<Boolean>,
    dragProgress: MutableFloatState,
    currentPosition: MutableState<Long>,
    keyPressTrigger: MutableIntState
): Any {
    // Cleared before the duration check, so the drag always ends even when no seek is made.
    isDraggingSeekbar.value = false
    if (duration.value > 0) {
        // Example: fraction 0.25 of a 200000 ms duration gives 50000.
        val newPos = (dragProgress.floatValue * duration.value).toLong()
        exoPlayer.seekTo(newPos)
        // Set right away so the state holds the target position without waiting for the player to
        // report it.
        currentPosition.value = newPos
        keyPressTrigger.intValue++
    }
    return Unit
}
