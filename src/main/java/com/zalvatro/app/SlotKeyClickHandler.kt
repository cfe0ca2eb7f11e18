/*
 * Key handler for one slot: on key-down of the D-pad center or Enter key, it calls the slot
 * callback with its fixed index and marks the event consumed.
 */
package com.zalvatro.app

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key

class SlotKeyClickHandler(
    private val onSlotClicked: Function1<Int, Unit>,
    private val index: Int
) : Function1<KeyEvent, Boolean> {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type == KeyEventType.KeyDown) {
            if (event.key == Key.DirectionCenter || event.key == Key.Enter) {
                onSlotClicked(index)
                return true
            }
        }
        // Key-up events and all other keys return false, so they are not consumed here.
        return false
    }
}
