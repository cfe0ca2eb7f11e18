/*
 * Shows a circular progress spinner in the color passed to the constructor, centered in a fixed
 * 115 by 170 dp box, so it takes up a movie-card-sized slot in a lazy row.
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
 * Indicador de carga mostrado como elemento de la fila de películas.
 */
class CategoryLoadingIndicator(
    private val celeste: Color
) {
    /**
     * Declared as an extension on LazyItemScope, so it can only be called inside a lazy list item
     * block.
     */
    @Composable
    fun LazyItemScope.Content() {
        Box(
            modifier = Modifier
                .width(115.dp)
                .height(170.dp),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(color = celeste)
        }
    }
}
