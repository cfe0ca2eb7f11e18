package com.zalvatro.v6

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

// Label of the close button.
internal val closeButtonLabel: @Composable RowScope.() -> Unit = {
    Text(modifier = Modifier, text = "Cerrar", color = Color.Black, fontWeight = FontWeight.Bold)
}
