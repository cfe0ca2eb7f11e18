/*
 * Renders the confirming button of the exit dialog, and pressing it closes the dialog and then
 * runs the caller's onBack. Its border, fill and text weight follow its own focus state, as in the
 * cancel button. It also attaches the caller's FocusRequester, so code that holds that requester
 * can move focus straight to this button.
 */
package com.zalvatro.v6

import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun ConfirmExitButton(yesFocusRequester: FocusRequester, celeste: Color, onBack: () -> Unit, showExitDialog: MutableState<Boolean>) {
    // Remembered across recompositions so the focus state collected on the next line stays tied to
    // this button.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    
    // The flag is set to false before onBack runs, so in state the dialog is already closed
    // whatever onBack does next.
    Button(
        onClick = { 
            showExitDialog.value = false
            onBack()
        },
        modifier = Modifier
            .focusRequester(yesFocusRequester)
            .border(
                width = if (isFocused) 2.dp else 0.dp,
                color = if (isFocused) celeste else Color.Transparent,
                shape = RoundedCornerShape(8.dp)
            ),
        colors = ButtonDefaults.buttonColors(
            containerColor = if (isFocused) Color(0xFF0066FF).copy(alpha = 0.8f) else Color.DarkGray
        ),
        interactionSource = interactionSource
    ) { 
        Text("Sí", color = Color.White, fontWeight = if (isFocused) FontWeight.Bold else FontWeight.Normal) 
    }
}
