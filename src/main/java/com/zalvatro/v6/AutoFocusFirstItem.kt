package com.zalvatro.v6

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import kotlinx.coroutines.delay

/**
 * Tras una breve espera pide el foco para el primer ítem y marca el
 * autofoco como hecho; los fallos al pedir el foco se ignoran.
 */
internal suspend fun autoFocusFirstItem(
    firstFocusRequester: FocusRequester,
    hasAutoFocused: MutableState<Boolean>
) {
    // The 300 ms wait gives the first item time to be composed before focus is requested.
    delay(300L)
    try {
        firstFocusRequester.requestFocus()
        // The flag is set only if requestFocus does not throw; after a failure it stays false.
        hasAutoFocused.value = true
    } catch (e: Exception) {
    }
}
