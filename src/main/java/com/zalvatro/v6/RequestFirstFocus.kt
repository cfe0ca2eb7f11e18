package com.zalvatro.v6

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/**
 * Sets hasAutoFocused only when requestFocus returns without throwing, so a failed attempt can be
 * run again later.
 */
internal suspend fun requestFirstFocus(
    firstFocusRequester: FocusRequester,
    hasAutoFocused: MutableState<Boolean>
) {
    // Esperar 300 ms
    delay(300)
    // Enfocar y, solo si tiene éxito, marcar 'ya enfocado'
    try {
        firstFocusRequester.requestFocus()
        hasAutoFocused.value = true
    } catch (e: Exception) {
    }
}
