/*
 * An indicator for a tab row that draws nothing and ignores tabPositions.
 */
package com.zalvatro.v6

import androidx.compose.material3.TabPosition
import androidx.compose.runtime.Composable

@Composable
internal fun NoTabIndicator(tabPositions: List<TabPosition>) {
    // Draws no tab indicator.
}
