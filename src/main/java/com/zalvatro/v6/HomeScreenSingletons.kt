/*
 * Holds shared composable lambdas for an animated section title and for the cancel label and title
 * of a PIN dialog.
 */
package com.zalvatro.v6

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.zalvatro.v6.network.SectionItem

/**
 * The AnimatedContentScope receiver and SectionItem parameter match AnimatedContent's content
 * signature, so each target state is drawn as a centered white title.
 */
internal val sectionTitleContent: @Composable (AnimatedContentScope.(SectionItem?) -> Unit) =
    { item ->
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        // A null item still emits the Text, showing an empty string.
        Text(text = item?.name ?: "", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
    }
}
internal val pinDialogCancelLabel: @Composable (RowScope.() -> Unit) =
    {
    Text("Cancelar", color = Color.Gray, fontWeight = FontWeight.Bold)
}
internal val pinDialogTitle: @Composable (() -> Unit) =
    {
    Text("Control Parental", color = Color.White, fontWeight = FontWeight.Bold)
}
