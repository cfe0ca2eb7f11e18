/*
 * Turns D-pad up and down key-down events into category switches. Each press compares the current
 * time with the timestamp kept in the shared MutableLongState, and a switch happens only if more
 * than 300 ms have passed.
 */
package com.zalvatro.v6

import androidx.compose.runtime.MutableLongState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.type

/**
 * Handler de navegación de teclado.
 * Cambia de categoría con arriba/abajo como máximo una vez cada 300 ms;
 * dentro de ese intervalo la tecla se consume sin cambiar.
 */
class KeyNavigationHandler(
    private val onNavigateUp: () -> Boolean,
    private val onNavigateDown: () -> Boolean,
    private val lastCategorySwitchTime: MutableLongState
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        if (event.type == KeyEventType.KeyDown) {
            val currentTime = System.currentTimeMillis()
            // The check is strict. With the last switch at 1000 and now at 1300, the difference is
            // 300, which is not greater than 300, so the switch is still blocked.
            val canSwitch = (currentTime - readLastCategorySwitchTime(lastCategorySwitchTime)) > 300L

            when (event.key.nativeKeyCode) {
                android.view.KeyEvent.KEYCODE_DPAD_UP -> {
                    if (canSwitch) {
                        // The time is stored before the callback runs, so the throttle window
                        // starts even if the callback returns false.
                        writeLastCategorySwitchTime(lastCategorySwitchTime, currentTime)
                        return onNavigateUp()
                    }
                    // Throttled presses return true, which consumes the event so no other handler
                    // sees it.
                    return true
                }
                android.view.KeyEvent.KEYCODE_DPAD_DOWN -> {
                    if (canSwitch) {
                        writeLastCategorySwitchTime(lastCategorySwitchTime, currentTime)
                        return onNavigateDown()
                    }
                    return true
                }
            }
        }
        // Key-up events and every other key return false and stay unhandled.
        return false
    }
}
