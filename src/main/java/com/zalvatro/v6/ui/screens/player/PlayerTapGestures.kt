/*
 * A tap anywhere in the pointer area closes both the audio and subtitle dialogs, then gives focus
 * back to the button that matches the dialog that was open. The focus request runs in a launched
 * coroutine after 50 ms, and any exception it throws is ignored.
 */
package com.zalvatro.v6.ui.screens.player

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun PointerInputScope.tapGestures(
    showAudioDialog: MutableState<Boolean>,
    showSubtitleDialog: MutableState<Boolean>,
    audioBtnFocusRequester: FocusRequester,
    subtitleBtnFocusRequester: FocusRequester,
    coroutineScope: CoroutineScope
) {
    detectTapGestures { onTap(coroutineScope, showAudioDialog, showSubtitleDialog, audioBtnFocusRequester, subtitleBtnFocusRequester, it) }
}

@Suppress("UNUSED_PARAMETER")
@JvmName("onTap")
fun onTap(
    coroutineScope: CoroutineScope,
    showAudioDialog: MutableState<Boolean>,
    showSubtitleDialog: MutableState<Boolean>,
    audioBtnFocusRequester: FocusRequester,
    subtitleBtnFocusRequester: FocusRequester,
    offset: Offset
): Any {
    // Read before the flags are cleared, because clearing them would lose which dialog was open.
    val wasAudio = showAudioDialog.value
    showAudioDialog.value = false
    showSubtitleDialog.value = false
    coroutineScope.launch {
        delay(50)
        // If neither dialog was open, wasAudio is false and the subtitle button gets focus.
        try { if (wasAudio) audioBtnFocusRequester.requestFocus() else subtitleBtnFocusRequester.requestFocus() } catch (_: Exception) {}
    }
    return Unit
}
