/*
 * Draws the tab row's underline: a 3 dp indicator in the given color, placed under whichever tab
 * the shared selected index points at.
 */
package com.zalvatro.v6

import androidx.compose.material3.TabPosition
import androidx.compose.material3.TabRowDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class TabIndicatorLayer(
    private val celeste: Color,
    private val selectedTabIndex: MutableState<Int>
) {
    @Composable
    operator fun invoke(tabPositions: List<TabPosition>) {
        TabRowDefaults.run {
            // Reading the state here makes the indicator recompose when the index changes. An
            // index outside tabPositions throws.
            Indicator(
                Modifier.tabIndicatorOffset(tabPositions[selectedTabIndex.value]),
                height = 3.dp,
                color = celeste
            )
        }
    }
}
