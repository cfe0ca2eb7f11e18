/*
 * Emits one tab for each title and marks the tab whose position equals the shared selected index.
 * Clicking a tab writes its position into that state, which the titles and the indicator also
 * read.
 */
package com.zalvatro.v6

import androidx.compose.material3.Tab
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

class TabRowTabs(
    private val tabs: List<String>,
    private val selectedTabIndex: MutableState<Int>,
    private val celeste: Color
) {
    @Composable
    operator fun invoke() {
        tabs.forEachIndexed { index, title ->
            Tab(
                selected = selectedTabIndex.value == index,
                onClick = { selectTab(index) },
                text = { TabTitleText(title, index, celeste, selectedTabIndex).invoke() }
            )
        }
    }

    private fun selectTab(index: Int) {
        selectedTabIndex.value = index
    }
}
