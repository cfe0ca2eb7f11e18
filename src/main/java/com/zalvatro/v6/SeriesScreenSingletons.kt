/*
 * Keeps a single composable lambda for a white back-arrow icon, built once with the object and
 * shared across every use.
 */
package com.zalvatro.v6

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object SeriesScreenSingletons {

  /**
   * contentDescription supplies the accessibility label, and the hard-coded white tint overrides
   * the local content color.
   */
  val backIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.ArrowBack, contentDescription = "Volver", tint = Color.White) }
}
