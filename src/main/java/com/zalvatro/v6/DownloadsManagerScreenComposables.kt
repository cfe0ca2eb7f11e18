/*
 * Defines shared composable lambdas for button labels and 20 dp delete icons; red tints mark
 * destructive actions, and the plain cancel label is white.
 */
package com.zalvatro.v6

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The RowScope receiver lets these lambdas be passed as a button's content slot, which lays its
 * children out in a row.
 */
val cancelAllButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = "Cancelar Todas", color = Color(0xFFFF5252), fontWeight = FontWeight.Bold)
}

val deleteButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = "Borrar", color = Color(0xFFFF5252), fontWeight = FontWeight.Bold)
}

val downloadsCancelButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = "Cancelar", color = Color.White)
}

/**
 * The fixed 20 dp size keeps both delete icons the same size wherever they are placed, independent
 * of the surrounding layout.
 */
val deleteTempIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.DeleteSweep, contentDescription = "Borrar Temp", modifier = Modifier.size(20.dp), tint = Color(0xFFFF5252))
}

val deleteChapterIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Delete, contentDescription = "Borrar Cap", modifier = Modifier.size(20.dp), tint = Color(0xFFFF5252))
}
