/*
 * Draws one Tab for each display category and marks as selected the tab whose position equals the
 * shared selected index. A click writes that position back through selectCategory. A selected
 * tab's clipped background turns half-transparent celeste, and CategoryTabLabel draws the text.
 */
package com.zalvatro.v6

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Tab
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.zalvatro.app.clipToTabShape
import com.zalvatro.app.selectCategory
import com.zalvatro.v6.network.LiveTvCategory

/**
 * Fila de Tabs de categorías en LiveTvScreen.
 */
internal class CategoryTabs(
    private val displayCategories: List<LiveTvCategory>,
    private val celeste: Color,
    private val selectedCategoryIndex: MutableState<Int>
) {

    @Composable
    operator fun invoke() {
        displayCategories.forEachIndexed { index, cat ->
            val isSelected = selectedCategoryIndex.value == index
            Tab(
                selected = isSelected,
                onClick = {
                    selectCategory(index, selectedCategoryIndex)
                },
                modifier = clipToTabShape(Modifier.padding(horizontal = 4.dp, vertical = 8.dp), 8f).background(if (isSelected) celeste.copy(alpha = 0.5f) else Color.Transparent)
            ) {
                // The scope passed here is the Tab content's ColumnScope.
                CategoryTabLabel(cat, isSelected).invoke(this)
            }
        }
    }
}
