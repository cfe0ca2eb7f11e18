/*
 * Keeps one composable lambda drawing a white back-arrow icon, created once when the object loads,
 * so every caller shares that same lambda instance.
 */
package com.zalvatro.v6

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object MovieDetallesScreenSingletons {

  /**
   * The description is the label screen readers announce, and the fixed white tint ignores the
   * theme's content color.
   */
  val backIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.ArrowBack, contentDescription = "Volver", tint = Color.White) }
}
