/*
 * Waits 50 ms, then asks the audio button for focus and ignores any exception.
 */
package com.zalvatro.v6.ui.screens.player

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

suspend fun requestAudioButtonFocusAfterDelay(audioBtnFocusRequester: FocusRequester) {
    delay(50)
    try { audioBtnFocusRequester.requestFocus() } catch (_: Exception) {}
}
