/*
 * Maps two D-pad presses to side-menu focus targets: Left goes to the requester at index 2 and Up
 * to index 1. Every other event, key-up included, returns false so it propagates.
 */
package com.zalvatro.v6

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class SideMenuFocusLeftUpKeyHandler(
    private val sideMenuFocusRequesters: List<FocusRequester>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionLeft) {
            // Index 2 requires at least three requesters, and any exception from requestFocus
            // reaches the caller.
            sideMenuFocusRequesters[2].requestFocus()
            return true
        } else if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionUp) {
            sideMenuFocusRequesters[1].requestFocus()
            return true
        }
        return false
    }
}
