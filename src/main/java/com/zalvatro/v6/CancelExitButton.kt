/*
 * Renders the cancel button of the exit confirmation dialog, and pressing it only sets the shared
 * dialog flag to false, so the dialog closes and nothing else happens. The button reads its own
 * focus state and uses it to switch border, fill color and text weight, so a remote or keyboard
 * user can see which button has focus.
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun CancelExitButton(celeste: Color, showExitDialog: MutableState<Boolean>) {
    // Remembered so the same source survives recomposition; a new source each time would lose the
    // focus state read below.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    
    Button(
        onClick = { showExitDialog.value = false }, 
        modifier = Modifier.border(
            width = if (isFocused) 2.dp else 0.dp,
            color = if (isFocused) celeste else Color.Transparent,
            shape = RoundedCornerShape(8.dp)
        ),
        colors = ButtonDefaults.buttonColors(
            containerColor = if (isFocused) Color(0xFF0066FF).copy(alpha = 0.8f) else Color.DarkGray
        ),
        interactionSource = interactionSource
    ) { 
        // Bold only while focused, which matches the border and fill changes above.
        Text("Cancelar", color = Color.White, fontWeight = if (isFocused) FontWeight.Bold else FontWeight.Normal) 
    }
}
