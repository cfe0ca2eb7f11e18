/*
 * Draws one category name as a bold 12sp label with 8dp padding. The label is white when its tab
 * is selected and gray otherwise.
 */
package com.zalvatro.v6

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalvatro.v6.network.LiveTvCategory

/**
 * Label de cada Tab en la fila de categorías de LiveTvScreen.
 */
internal class CategoryTabLabel(
    private val cat: LiveTvCategory,
    private val isSelected: Boolean
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Text(
            text = cat.nombre,
            modifier = Modifier.padding(8.dp),
            color = isSelected.let { selected ->
                if (selected) Color.White else Color.Gray
            },
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
