package com.zalvatro.app

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Wraps the dialog state so the button reads it at click time.
 */
private class PinDialogDismissButton(private val showPinDialog: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        // The click handler is remembered so recomposition reuses one lambda instance; it always
        // sets the dialog state to false.
        val hidePinDialog = remember { { hidePinDialog(showPinDialog) } }
        TextButton(onClick = hidePinDialog, content = ComposableSingletonsHomeScreenKt.lambda2)
    }

    companion object {
        private fun hidePinDialog(showPinDialog: MutableState<Boolean>) {
            setShowPinDialog(showPinDialog, false)
        }
    }
}
