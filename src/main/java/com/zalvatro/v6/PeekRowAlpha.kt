/*
 * Graphics-layer block, one shared instance, that dims the preview row's posters.
 */
package com.zalvatro.v6

import androidx.compose.ui.graphics.GraphicsLayerScope

// Fila de vista previa: opacidad 0.8.
internal object PeekRowAlpha : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.alpha = 0.8f
    }
}
