/*
 * Supplies a white "Cancelar" text lambda whose RowScope receiver fits a button's content slot.
 */
package com.zalvatro.v6

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal val eventosCancelButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = "Cancelar", color = Color.White)
}
