/*
 * On a D-pad left press, moves focus to the season requester for selectedSeasonIndex and consumes
 * the press; releases and other keys pass through.
 */
package com.zalvatro.v6

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent

class LeftSeasonKeyHandler(private val seasonsFocusRequesters: SnapshotStateMap<Int, FocusRequester>, private val selectedSeasonIndex: MutableIntState) : Function1<KeyEvent, Boolean> {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val nativeEvent = keyEvent.nativeKeyEvent
        if (nativeEvent.action == android.view.KeyEvent.ACTION_DOWN && nativeEvent.keyCode == android.view.KeyEvent.KEYCODE_DPAD_LEFT) {
            // The index is read when the key arrives, so focus returns to the current selection; a
            // missing entry or a thrown exception just leaves focus unchanged.
            try { seasonsFocusRequesters[selectedSeasonIndex.intValue]?.requestFocus() } catch (e: Exception) {}
            return true
        }
        return false
    }
}
