/*
 * Stores one composable lambda that draws a white back-arrow icon, created when the object loads
 * and then reused by every caller.
 */
package com.zalvatro.v6

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object SerieDetallesScreenSingletons {

  /**
   * Calling the lambda inside a composable emits the Icon; the tint stays white whatever the
   * surrounding content color is.
   */
  val backIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.ArrowBack, contentDescription = "Volver", tint = Color.White) }
}
