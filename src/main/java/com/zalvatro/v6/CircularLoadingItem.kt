/*
 * Draws a loading placeholder for a lazy list row: a circular progress spinner in the given color,
 * centered in a fixed 115 by 170 dp box.
 */
package com.zalvatro.v6

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Elemento de lista con un indicador circular de carga.
 */
class CircularLoadingItem(
    private val celeste: Color
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Sizes are in dp, so the box keeps the same on-screen footprint at any screen density.
        Box(
            modifier = Modifier
                .width(115.dp)
                .height(170.dp),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(
                color = celeste
            )
        }
    }
}
