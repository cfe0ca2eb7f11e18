/*
 * Turns taps on the player surface into showing or hiding the controls. detectPlayerTaps forwards
 * each tap to handlePlayerTap. That function does nothing while either dialog flag is true.
 * Otherwise it flips showControls, incrementing keyPressTrigger when showing them and moving focus
 * to mainFocusRequester when hiding them.
 */
package com.zalvatro.v6.ui.screens.player

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

// Tapping the player toggles the controls unless a dialog is open
private suspend fun PointerInputScope.detectPlayerTaps(
    mainFocusRequester: FocusRequester,
    showAudioDialog: MutableState<Boolean>,
    showSubtitleDialog: MutableState<Boolean>,
    showControls: MutableState<Boolean>,
    keyPressTrigger: MutableIntState,
) {
    // detectTapGestures keeps listening until the pointer input scope is cancelled, so this call
    // does not return while the gesture modifier is active.
    detectTapGestures { handlePlayerTap(mainFocusRequester, showAudioDialog, showSubtitleDialog, showControls, keyPressTrigger, it) }
}

/**
 * The tap offset is not read, which is why the warning is suppressed; the result is always Unit
 * typed as Any.
 */
@Suppress("UNUSED_PARAMETER")
@JvmName("handlePlayerTap")
fun handlePlayerTap(
    mainFocusRequester: FocusRequester,
    showAudioDialog: MutableState<Boolean>,
    showSubtitleDialog: MutableState<Boolean>,
    showControls: MutableState<Boolean>,
    keyPressTrigger: MutableIntState,
    offset: Offset,
): Any {
    if (!showAudioDialog.value && !showSubtitleDialog.value) {
        showControls.value = !showControls.value

        if (showControls.value) {
            keyPressTrigger.intValue = keyPressTrigger.intValue + 1
        } else {
            try {
                // On hide, focus goes to the element bound to mainFocusRequester instead of
                // staying on a hidden control; failure to focus is ignored.
                mainFocusRequester.requestFocus()

            } catch (e: Exception) {}

        }
    }
    return Unit
}
