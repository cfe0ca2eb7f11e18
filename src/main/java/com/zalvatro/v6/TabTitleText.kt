/*
 * Renders one tab's title in bold. It uses the accent color when its index matches the shared
 * selection and gray otherwise, so it recolors whenever the selection changes.
 */
package com.zalvatro.v6

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

class TabTitleText(
    private val title: String,
    private val index: Int,
    private val celeste: Color,
    private val selectedTabIndex: MutableState<Int>
) {
    @Composable
    operator fun invoke() {
        Text(
            title,
            color = if (selectedTabIndex.value == index) celeste else Color.Gray,
            fontWeight = FontWeight.Bold
        )
    }
}
