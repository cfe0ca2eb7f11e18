/*
 * Gives Coil's SubcomposeAsyncImage an error-slot composable that stacks a gray broken-image icon
 * above a small gray Spanish caption, both centered in a column.
 */
package com.zalvatro.v6

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ImageNotSupported
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

// Fallback shown when an image fails to load.
internal val imageErrorWithCaption: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit = {
    Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        // A null content description marks the icon as decorative, so screen readers announce only
        // the caption below.
        Icon(Icons.Default.ImageNotSupported, null, tint = Color.Gray)
        // The 10 sp size is in sp, so it scales with the user's font setting.
        Text(modifier = Modifier, text = "No se pudo cargar la imagen", color = Color.Gray, fontSize = 10.sp)
    }
}
