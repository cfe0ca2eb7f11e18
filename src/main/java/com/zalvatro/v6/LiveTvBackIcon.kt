/*
 * Draws a white back-arrow icon with an accessibility label, declared as a composable function
 * rather than a stored lambda.
 */
package com.zalvatro.v6

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun LiveTvBackIcon() {
    Icon(Icons.Default.ArrowBack, contentDescription = "Atrás", tint = Color.White)
}
