/*
 * Holds two identical white back-arrow icons as shared composable lambdas for screens that take
 * icon slots.
 */
package com.zalvatro.v6

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal val favoritosBackIcon: @Composable (() -> Unit) = {
    Icon(Icons.Default.ArrowBack, contentDescription = "Volver", tint = Color.White)
}
/**
 * Same content as favoritosBackIcon, but a separate value, so it is a distinct lambda instance.
 */
internal val secondFavoritosBackIcon: @Composable (() -> Unit) = {
    Icon(Icons.Default.ArrowBack, contentDescription = "Volver", tint = Color.White)
}
