/*
 * Draws a thin seek bar inside a BoxWithConstraints: a faint full-width track, a filled part sized
 * by progress, and a round thumb that appears only while the bar is focused or being dragged. All
 * three boxes center vertically in the parent, so they overlap as one line. Progress is used as a
 * 0..1 fraction of maxWidth.
 */
package com.zalvatro.v6.ui.screens.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun BoxWithConstraintsScope.PlayerProgressBar(
    progress: Float,
    celeste: Color,
    isProgressBarFocused: MutableState<Boolean>,
    isDraggingSeekbar: MutableState<Boolean>
) {
    val barHeight = 3.dp
    // A zero size hides the thumb, and the offset math below still works with it.
    val thumbSize = if (isProgressBarFocused.value || isDraggingSeekbar.value) 14.dp else 0.dp
    
    Box(modifier = Modifier.fillMaxWidth().height(barHeight).align(Alignment.Center).background(Color.White.copy(alpha = 0.2f), RoundedCornerShape(2.dp)))
    // Drawn after the track so the fill paints on top, and anchored at CenterStart so it grows
    // from the left.
    Box(modifier = Modifier.fillMaxWidth(progress).height(barHeight).align(Alignment.CenterStart).background(celeste, RoundedCornerShape(2.dp)))
    
    // Keep the thumb inside the track bounds
    val thumbOffset = (maxWidth * progress - thumbSize / 2).coerceIn(0.dp, maxWidth - thumbSize)
    // Example: maxWidth 300dp, progress 0.5, thumb 14dp gives 150 - 7 = 143dp, centering the thumb
    // on the fill's edge; at progress 0 the raw -7dp clamps to 0.
    Box(
        modifier = Modifier
            .offset(x = thumbOffset)
            .align(Alignment.CenterStart)
            .size(thumbSize)
            .background(celeste, CircleShape)
    )
}
