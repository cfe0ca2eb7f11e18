/*
 * Maps two D-pad presses to side-menu focus targets: Left goes to the requester at index 0 and
 * Down to index 3. Every other event, key-up included, returns false so it propagates.
 */
package com.zalvatro.v6

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class SideMenuFocusLeftDownKeyHandler(
    private val sideMenuFocusRequesters: List<FocusRequester>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionLeft) {
            // Index 3 below requires at least four requesters, and nothing here catches
            // exceptions.
            sideMenuFocusRequesters[0].requestFocus()
            return true
        } else if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionDown) {
            sideMenuFocusRequesters[3].requestFocus()
            return true
        }
        return false
    }
}
