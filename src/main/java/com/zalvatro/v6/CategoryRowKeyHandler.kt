/*
 * Turns D-pad up and down presses into category navigation callbacks, throttled so a switch
 * happens only when more than 300 ms have passed since the time stored in the shared
 * MutableLongState.
 */
package com.zalvatro.v6

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.runtime.MutableLongState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.type

/**
 * Manejador de teclas con debounce de 300 ms para cambiar de categoría hacia arriba o hacia abajo.
 */
class CategoryRowKeyHandler(
    private val onNavigateUp: () -> Boolean,
    private val onNavigateDown: () -> Boolean,
    private val lastCategorySwitchTime: MutableLongState
) : ((KeyEvent) -> Boolean) {

    override fun invoke(event: KeyEvent): Boolean {
        if (event.type == KeyEventType.KeyDown) {
            val currentTime = System.currentTimeMillis()
            // The test is strictly greater than 300, so with the last switch at 1000 a press at
            // 1300 is ignored and one at 1301 proceeds.
            val enoughTimeHasPassed = currentTime - lastCategorySwitchTime.longValue > 300
            
            if (event.key.nativeKeyCode == AndroidKeyEvent.KEYCODE_DPAD_UP) {
                if (enoughTimeHasPassed) {
                    // The time is saved before the callback runs, so the throttle window restarts
                    // even if the callback returns false.
                    lastCategorySwitchTime.longValue = currentTime
                    return onNavigateUp()
                }
                // A throttled press still returns true, so the key is consumed and not passed on.
                return true
            } else if (event.key.nativeKeyCode == AndroidKeyEvent.KEYCODE_DPAD_DOWN) {
                if (enoughTimeHasPassed) {
                    lastCategorySwitchTime.longValue = currentTime
                    return onNavigateDown()
                }
                return true
            }
        }
        return false
    }
}
