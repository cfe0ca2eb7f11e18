/*
 * Adapts an exit callback into a key-event predicate, where true marks the event consumed and
 * false lets other handlers see it.
 */
package com.zalvatro.v6

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/** Handler que ejecuta la acción de salir al soltar Center/Enter. */
class ExitOnConfirmKeyHandler(
    private val onExitAction: () -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(e: KeyEvent): Boolean {
        // Key-down events, repeats included, return false, so the exit runs only on release.
        if (e.type != KeyEventType.KeyUp) return false
        return when (e.key) {
            Key.DirectionCenter, Key.Enter, Key.NumPadEnter -> {
                onExitAction()
                true
            }
            else -> false
        }
    }
}
