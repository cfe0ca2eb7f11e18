/*
 * Maps two D-pad presses to side-menu focus targets: Right goes to the requester at index 1 and
 * Down to index 2. Every other event, key-up included, returns false so it propagates.
 */
package com.zalvatro.v6

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class SideMenuFocusRightDownKeyHandler(
    private val sideMenuFocusRequesters: List<FocusRequester>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionRight) {
            // The highest index used is 2, so the list needs three or more requesters, and
            // exceptions are not caught.
            sideMenuFocusRequesters[1].requestFocus()
            return true
        } else if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionDown) {
            sideMenuFocusRequesters[2].requestFocus()
            return true
        }
        return false
    }
}
