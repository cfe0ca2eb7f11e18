/*
 * Holds composable lambdas for a back arrow and for a dialog's cancel and exit labels. Each lives
 * in a top-level value, so callers share one instance instead of building a new lambda.
 */
package com.zalvatro.v6

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

internal val appBackIcon: @Composable (() -> Unit) = {
    Icon(Icons.Default.ArrowBack, contentDescription = "App Volver")
}
internal val eventosBackIcon: @Composable (() -> Unit) = {
    Icon(Icons.Default.ArrowBack, contentDescription = "Volver")
}
/**
 * The RowScope receiver lets this be passed straight to a button content slot that expects
 * RowScope content.
 */
internal val exitDialogCancelLabel: @Composable (RowScope.() -> Unit) = {
    Text("Cancelar", color = Color.Gray, fontWeight = FontWeight.Bold)
}
internal val exitDialogExitLabel: @Composable (RowScope.() -> Unit) = {
    Text("Salir", color = Color.Black, fontWeight = FontWeight.Bold)
}
