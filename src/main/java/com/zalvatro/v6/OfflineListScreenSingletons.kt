/*
 * Provides one white back-arrow icon as a composable lambda, created once with the object so every
 * caller uses the same instance.
 */
package com.zalvatro.v6

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object OfflineListScreenSingletons {

  /**
   * Its contentDescription differs from the other back icons, so screen readers announce a
   * different label on this screen.
   */
  val backIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Default.ArrowBack, contentDescription = "Atrás", tint = Color.White) }
}
