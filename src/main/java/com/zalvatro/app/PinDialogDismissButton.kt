/*
 * Renders a text button for the PIN dialog whose click passes the shared visibility state to
 * dismissPinDialog, with pinDialogCancelLabel supplying the button content.
 */
package com.zalvatro.app

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.zalvatro.v6.pinDialogCancelLabel

@Composable
internal fun PinDialogDismissButton(showPinDialog: MutableState<Boolean>) {
    // remember keeps one click lambda across recompositions instead of creating a new one each
    // time.
    val hidePinDialog = remember { { hidePinDialog(showPinDialog) } }
    TextButton(onClick = hidePinDialog, content = pinDialogCancelLabel)
}

private fun hidePinDialog(showPinDialog: MutableState<Boolean>) {
    dismissPinDialog(showPinDialog)
}
