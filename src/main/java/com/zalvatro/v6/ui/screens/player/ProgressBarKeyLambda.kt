/*
 * Key handler for the focused progress bar. Every key-down shows the controls and increments
 * keyPressTrigger, even for keys it then passes on. Left and right seek through handleSeek with
 * the shared seek state. Center and enter toggle playback based on isPlaying, and up moves focus
 * to audioBtnFocusRequester. Every other key returns false so it goes on to the next handler.
 */
package com.zalvatro.v6.ui.screens.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.media3.exoplayer.ExoPlayer

private class ProgressBarKeyLambda(
    private val audioBtnFocusRequester: FocusRequester,
    private val exoPlayer: ExoPlayer,
    private val showControls: MutableState<Boolean>,
    private val keyPressTrigger: MutableIntState,
    private val lastSeekTime: MutableLongState,
    private val isSeekingForward: MutableState<Boolean>,
    private val consecutiveSeeks: MutableIntState,
    private val seekMultiplier: MutableIntState,
    private val showSeekIndicator: MutableState<Boolean>,
    private val duration: MutableState<Long>,
    private val currentPosition: MutableState<Long>,
    private val isPlaying: MutableState<Boolean>,
) : ((KeyEvent) -> Boolean) {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        if (keyEvent.nativeKeyEvent.action != android.view.KeyEvent.ACTION_DOWN) return false
        // This runs before the key code is checked, so unhandled keys such as down or back also
        // record a key press.
        showControls.value = true
        keyPressTrigger.intValue = keyPressTrigger.intValue + 1
        return when (keyEvent.nativeKeyEvent.keyCode) {
            android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> {
                handleSeek(exoPlayer, lastSeekTime, isSeekingForward, consecutiveSeeks, seekMultiplier, showSeekIndicator, duration, currentPosition, forward = true)
                true
            }
            android.view.KeyEvent.KEYCODE_DPAD_LEFT -> {
                handleSeek(exoPlayer, lastSeekTime, isSeekingForward, consecutiveSeeks, seekMultiplier, showSeekIndicator, duration, currentPosition, forward = false)
                true
            }
            android.view.KeyEvent.KEYCODE_DPAD_CENTER,
            android.view.KeyEvent.KEYCODE_ENTER -> {
                // The choice follows the isPlaying state, not the player: with isPlaying true the
                // press pauses, otherwise it plays.
                if (isPlaying.value) exoPlayer.pause() else exoPlayer.play()
                true
            }
            android.view.KeyEvent.KEYCODE_DPAD_UP -> {
                // Up is used up even if the focus request throws, so focus never moves up from the
                // bar by default traversal.
                try { audioBtnFocusRequester.requestFocus() } catch (e: Exception) {}
                true
            }
            else -> false
        }
    }
}
