/*
 * Holds a single composable lambda that draws a white back-arrow icon, built once with the object
 * and shared by every caller.
 */
package com.zalvatro.v6

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object MoviesScreenSingletons {

  /**
   * The white tint is fixed here, so the arrow keeps that color under any theme;
   * contentDescription gives accessibility services its label.
   */
  val backIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.ArrowBack, contentDescription = "Volver", tint = Color.White) }
}
