/*
 * Shows a season's name, in celeste and bold when its index equals selectedSeasonIndex, otherwise
 * white and normal weight.
 */
package com.zalvatro.v6

import com.zalvatro.app.SeasonUiModel
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

@Composable
fun SeasonNameText(season: SeasonUiModel, index: Int, celeste: Color, selectedSeasonIndex: MutableIntState) {
    // Reading intValue here makes the text recompose whenever the selected season changes.
    Text(
        season.name,
        color = if (selectedSeasonIndex.intValue == index) celeste else Color.White,
        fontWeight = if (selectedSeasonIndex.intValue == index) FontWeight.Bold else FontWeight.Normal
    )
}
