/*
 * Maps two D-pad presses to side-menu focus targets: Right goes to the requester at index 3 and Up
 * to index 0. Every other event, key-up included, returns false so it propagates.
 */
package com.zalvatro.v6

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class SideMenuFocusRightUpKeyHandler(
    private val sideMenuFocusRequesters: List<FocusRequester>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionRight) {
            // Index 3 requires at least four requesters, and any exception from requestFocus
            // reaches the caller.
            sideMenuFocusRequesters[3].requestFocus()
            return true
        } else if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionUp) {
            sideMenuFocusRequesters[0].requestFocus()
            return true
        }
        return false
    }
}
