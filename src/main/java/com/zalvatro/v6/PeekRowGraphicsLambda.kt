/*
 * Graphics layer block that draws its content at 80 percent opacity.
 */
package com.zalvatro.v6

import androidx.compose.ui.graphics.GraphicsLayerScope

object PeekRowGraphicsLambda : Function1<GraphicsLayerScope, Unit> {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.alpha = 0.8f
    }
}
