/*
 * Draws the body of an exit confirmation dialog: a bold title above a row holding a "Cancelar" and
 * a "Salir" button of equal width. Each button shares one interaction source between its focusable
 * modifier and the Button itself. That shared source drives a white focus border and runs the
 * button's action when the confirm key is released. Both actions first write false to the
 * caller-owned showExitDialog state, then call the injected callback: hideUiAndFocusGrid for
 * cancel, onBack for exit. confirmExitFocus is attached to the exit button so the caller can move
 * focus onto it.
 */
package com.zalvatro.v6

import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds the callbacks, the focus requester, the exit button colour and the dialog visibility flag.
 * The flag is owned outside this class; this class only ever sets it to false.
 */
internal class ExitDialogContent(
    private val hideUiAndFocusGrid: () -> Unit,
    private val onBack: () -> Unit,
    private val confirmExitFocus: FocusRequester,
    private val celeste: Color,
    private val showExitDialog: MutableState<Boolean>
) {

    /**
     * The operator form lets an instance be called like a function with a ColumnScope argument.
     * All drawing happens in the Column below.
     */
    @Composable
    operator fun invoke(card: ColumnScope) {
        Column(
            modifier = Modifier.padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                "¿Salir de Eventos?",
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(24.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Remembered with hideUiAndFocusGrid as the key, so recompositions reuse the same
                // lambda until that callback changes. This keeps cancelKeyHandler, which is keyed
                // on this lambda, stable too.
                val cancelAction: () -> Unit = remember(hideUiAndFocusGrid) {
                    {
                        dismissExitDialogAndHideUi(
                            hideUi = hideUiAndFocusGrid,
                            showExitDialog = showExitDialog
                        )
                    }
                }
                // The same source is given to focusable and to Button. Focus events from either
                // one then reach cancelFocused, which sets the border width.
                val cancelInteraction = remember { MutableInteractionSource() }
                val cancelFocused by cancelInteraction.collectIsFocusedAsState()
                // Runs the button's action when the remote's confirm key is released
                val cancelKeyHandler: (KeyEvent) -> Boolean = remember(cancelAction) {
                    { event: KeyEvent ->
                        if (event.type == KeyEventType.KeyUp &&
                            (event.key == Key.DirectionCenter || event.key == Key.Enter)
                        ) {
                            cancelAction()
                            // Returning true consumes the release so it stops here.
                            true
                        } else {
                            // Key-down events and any other keys are left unconsumed, so they
                            // continue to other handlers, such as D-pad focus movement.
                            false
                        }
                    }
                }
                Button(
                    onClick = cancelAction,
                    modifier = Modifier
                        .weight(1f)
                        .height(48.dp)
                        .focusable(interactionSource = cancelInteraction)
                        .onKeyEvent(cancelKeyHandler)
                        .border(
                            if (cancelFocused) 2.dp else 0.dp,
                            Color.White,
                            RoundedCornerShape(12.dp)
                        ),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF102D4F)),
                    interactionSource = cancelInteraction
                ) {
                    Text("Cancelar")
                }

                // Keyed on onBack so the lambda, and exitKeyHandler keyed on it, are rebuilt only
                // when that callback changes.
                val exitAction: () -> Unit = remember(onBack) {
                    {
                        dismissExitDialogAndGoBack(
                            onGoBack = onBack,
                            showExitDialog = showExitDialog
                        )
                    }
                }
                val exitInteraction = remember { MutableInteractionSource() }
                val exitFocused by exitInteraction.collectIsFocusedAsState()
                // Runs the button's action when the remote's confirm key is released
                val exitKeyHandler: (KeyEvent) -> Boolean = remember(exitAction) {
                    { event: KeyEvent ->
                        if (event.type == KeyEventType.KeyUp &&
                            (event.key == Key.DirectionCenter || event.key == Key.Enter)
                        ) {
                            exitAction()
                            true
                        } else {
                            false
                        }
                    }
                }
                // focusRequester comes before focusable in the chain, so confirmExitFocus targets
                // this button's focus node. A requestFocus call on it lands on "Salir".
                Button(
                    onClick = exitAction,
                    modifier = Modifier
                        .weight(1f)
                        .height(48.dp)
                        .focusRequester(confirmExitFocus)
                        .focusable(interactionSource = exitInteraction)
                        .onKeyEvent(exitKeyHandler)
                        .border(
                            if (exitFocused) 2.dp else 0.dp,
                            Color.White,
                            RoundedCornerShape(12.dp)
                        ),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = celeste),
                    interactionSource = exitInteraction
                ) {
                    Text("Salir")
                }
            }
        }
    }

    companion object {
        private fun dismissExitDialogAndHideUi(
            hideUi: () -> Unit,
            showExitDialog: MutableState<Boolean>
        ) {
            // The flag is cleared before the callback runs, so hideUi already sees showExitDialog
            // as false. For example, pressing Cancelar sets the flag to false and then calls
            // hideUiAndFocusGrid.
            showExitDialog.value = false
            hideUi()
        }

        private fun dismissExitDialogAndGoBack(
            onGoBack: () -> Unit,
            showExitDialog: MutableState<Boolean>
        ) {
            // Same order as the cancel path: onGoBack runs only after the dialog flag reads false.
            showExitDialog.value = false
            onGoBack()
        }
    }
}
