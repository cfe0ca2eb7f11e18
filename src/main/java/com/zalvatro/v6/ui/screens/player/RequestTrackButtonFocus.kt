/*
 * Waits 50 ms, then moves focus to the audio or subtitle button chosen by wasAudio, ignoring any
 * exception the request throws.
 */
package com.zalvatro.v6.ui.screens.player

import androidx.compose.ui.focus.FocusRequester

internal suspend fun requestTrackButtonFocus(
    wasAudio: Boolean,
    audioBtnFocusRequester: FocusRequester,
    subtitleBtnFocusRequester: FocusRequester,
) {
    kotlinx.coroutines.delay(50)
    try {
        if (wasAudio) audioBtnFocusRequester.requestFocus() else subtitleBtnFocusRequester.requestFocus()
    } catch (_: Exception) {}
}
