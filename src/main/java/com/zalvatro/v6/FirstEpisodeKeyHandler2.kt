/*
 * On a D-pad right press, focus goes to the episode requester at key 0 and the press is consumed.
 */
package com.zalvatro.v6

import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent

class FirstEpisodeKeyHandler2(private val episodesFocusRequesters: SnapshotStateMap<Int, FocusRequester>) : Function1<KeyEvent, Boolean> {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val nativeEvent = keyEvent.nativeKeyEvent
        if (nativeEvent.action == android.view.KeyEvent.ACTION_DOWN && nativeEvent.keyCode == android.view.KeyEvent.KEYCODE_DPAD_RIGHT) {
            // An absent entry or an exception from requestFocus is ignored, but the event is still
            // consumed on the next line.
            try { episodesFocusRequesters[0]?.requestFocus() } catch (e: Exception) {}
            return true
        }
        // Returning false lets releases and other keys reach the default handling.
        return false
    }
}
