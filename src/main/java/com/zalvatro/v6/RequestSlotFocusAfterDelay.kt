/*
 * Waits 250 ms, then asks the active slot's focus requester to take focus.
 */
package com.zalvatro.v6

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

suspend fun requestSlotFocusAfterDelay(
    slotFocusRequesters: List<FocusRequester>,
    activeSlot: MutableIntState
) {
    delay(250)
    // An active slot outside the list, or a failed focus request, is silently ignored.
    try { slotFocusRequesters[activeSlot.intValue].requestFocus() } catch (_: Exception) { }
}
