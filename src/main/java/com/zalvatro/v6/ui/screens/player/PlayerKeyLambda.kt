/*
 * Handles key presses on the player surface, returning true to use up an event and false to let it
 * pass on to focused children or the system. Only key-down events are handled. Each handled key
 * shows the controls and increments keyPressTrigger. Seek keys hand the shared seek state to
 * handleSeek, and play/pause keys drive the ExoPlayer, after which focus moves to the progress
 * bar. While the audio or subtitle dialog is open, other keys fall through untouched.
 */
package com.zalvatro.v6.ui.screens.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.media3.exoplayer.ExoPlayer

/**
 * All state objects belong to the caller, so a write here is seen by any composable that reads the
 * same state; the instance serves as a plain (KeyEvent) -> Boolean handler.
 */
private class PlayerKeyLambda(
    private val exoPlayer: ExoPlayer,
    private val progressBarFocusRequester: FocusRequester,
    private val showControls: MutableState<Boolean>,
    private val keyPressTrigger: MutableIntState,
    private val isPlaying: MutableState<Boolean>,
    private val lastSeekTime: MutableLongState,
    private val isSeekingForward: MutableState<Boolean>,
    private val consecutiveSeeks: MutableIntState,
    private val seekMultiplier: MutableIntState,
    private val showSeekIndicator: MutableState<Boolean>,
    private val duration: MutableState<Long>,
    private val currentPosition: MutableState<Long>,
    private val showAudioDialog: MutableState<Boolean>,
    private val showSubtitleDialog: MutableState<Boolean>,
) : ((KeyEvent) -> Boolean) {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val nativeEvent = keyEvent.nativeKeyEvent
        // Release events return false, so each press is handled once; a held key still arrives as
        // repeated down events, so holding right calls handleSeek again and again.
        if (nativeEvent.action != android.view.KeyEvent.ACTION_DOWN) return false

        when (nativeEvent.keyCode) {
            // Back button: always allow
            android.view.KeyEvent.KEYCODE_BACK,
            android.view.KeyEvent.KEYCODE_ESCAPE -> return false

            // D-pad Right: seek forward (show controls first)
            android.view.KeyEvent.KEYCODE_DPAD_RIGHT,
            android.view.KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                showControls.value = true
                // Incrementing gives a new value on every press, whereas setting showControls to
                // true changes nothing when it is already true.
                keyPressTrigger.intValue = keyPressTrigger.intValue + 1
                handleSeek(exoPlayer, lastSeekTime, isSeekingForward, consecutiveSeeks, seekMultiplier, showSeekIndicator, duration, currentPosition, forward = true)
                // Any exception from the focus request is ignored, so the seek still counts as
                // handled.
                try { progressBarFocusRequester.requestFocus() } catch (e: Exception) {}
                // Returning true keeps the D-pad press from also moving focus by default
                // traversal.
                return true
            }

            // D-pad Left: seek back (show controls first)
            android.view.KeyEvent.KEYCODE_DPAD_LEFT,
            android.view.KeyEvent.KEYCODE_MEDIA_REWIND -> {
                showControls.value = true
                keyPressTrigger.intValue = keyPressTrigger.intValue + 1
                handleSeek(exoPlayer, lastSeekTime, isSeekingForward, consecutiveSeeks, seekMultiplier, showSeekIndicator, duration, currentPosition, forward = false)
                try { progressBarFocusRequester.requestFocus() } catch (e: Exception) {}
                return true
            }

            // Media play/pause, media play, media pause
            android.view.KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
            android.view.KeyEvent.KEYCODE_MEDIA_PLAY,
            android.view.KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                showControls.value = true
                keyPressTrigger.intValue = keyPressTrigger.intValue + 1
                // The play and pause keys do just that; play/pause follows the isPlaying state
                // rather than querying the player, so that state must be kept in step with it.
                when (nativeEvent.keyCode) {
                    android.view.KeyEvent.KEYCODE_MEDIA_PLAY -> exoPlayer.play()
                    android.view.KeyEvent.KEYCODE_MEDIA_PAUSE -> exoPlayer.pause()
                    else -> if (isPlaying.value) exoPlayer.pause() else exoPlayer.play()
                }
                try { progressBarFocusRequester.requestFocus() } catch (e: Exception) {}
                return true
            }

            else -> {
                // Any other key: show controls and reset auto-hide timer
                if (showAudioDialog.value || showSubtitleDialog.value) return false
                // When the controls were hidden the press is used up, so it only reveals them (and
                // toggles playback for center or enter) instead of also acting on the focused
                // child.
                if (!showControls.value) {
                    showControls.value = true
                    keyPressTrigger.intValue = keyPressTrigger.intValue + 1
                    // For unhandled keys when controls were hidden, toggle play/pause if center/enter
                    if (nativeEvent.keyCode == android.view.KeyEvent.KEYCODE_DPAD_CENTER ||
                        nativeEvent.keyCode == android.view.KeyEvent.KEYCODE_ENTER) {
                        // Example: center pressed while hidden with isPlaying true shows the
                        // controls, pauses, moves focus to the progress bar and returns true.
                        if (isPlaying.value) exoPlayer.pause() else exoPlayer.play()
                    }
                    try { progressBarFocusRequester.requestFocus() } catch (e: Exception) {}
                    return true
                } else {
                    // Controls already visible, just reset auto-hide timer
                    showControls.value = true
                    // Writing showControls again has no effect here; the counter increment is what
                    // records the key press.
                    keyPressTrigger.intValue = keyPressTrigger.intValue + 1
                    return false // Let child handle it
                }
            }
        }
    }
}
