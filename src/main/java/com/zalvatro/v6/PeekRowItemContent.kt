package com.zalvatro.v6

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import com.zalvatro.v6.network.MovieItem

/**
 * Item content for the preview row; cards are faded, have no border and no real click, and use no
 * focus state.
 */
class PeekRowItemContent(
                                        private val items: List<MovieItem>,
                                        private val isCwCategory: Boolean
                                    ) : (LazyItemScope, Int, Composer, Int) -> Unit {
                                        override fun invoke(
                                            scope: LazyItemScope,
                                            i: Int,
                                            composer: Composer,
                                            changed: Int
                                        ) {
                                            // Same bit layout as the active row: scope in bits
                                            // 1-2, index in bits 4-5.
                                            var changed = changed
                                            if ((changed and 6) == 0) {
                                                changed = changed or if (composer.changed(scope)) 4 else 2
                                            }
                                            if ((changed and 48) == 0) {
                                                changed = changed or if (composer.changed(i)) 32 else 16
                                            }
                                            // Skips only when scope and index are both unchanged
                                            // and nothing forces recomposition.
                                            if ((changed and 147) == 146 && composer.skipping) {
                                                composer.skipToGroupEnd()
                                            } else {
                                                if (isTraceInProgress()) {
                                                    traceEventStart(-1091073711, changed, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:188)")
                                                }
                                                val previewMovie = items[i]
                                                composer.startReplaceGroup(487565804)

                                                // Both remembered slots hold singletons, so they are
                                                // written on the first composition only.
                                                composer.startReplaceGroup(2093944183)
                                                var alphaBlock = composer.rememberedValue()
                                                if (alphaBlock == Composer.Empty) {
                                                    alphaBlock = PeekRowAlpha
                                                    composer.updateRememberedValue(alphaBlock)
                                                }
                                                composer.endReplaceGroup()
                                                val previewModifier = Modifier.graphicsLayer(alphaBlock as (GraphicsLayerScope) -> Unit)

                                                composer.startReplaceGroup(2093945705)
                                                var clickAction = composer.rememberedValue()
                                                if (clickAction == Composer.Empty) {
                                                    clickAction = PeekRowEmptyAction
                                                    composer.updateRememberedValue(clickAction)
                                                }
                                                composer.endReplaceGroup()

                                                // Sin borde (Transparent) y sin click: es un preview muerto.
                                                MoviePosterItem(
                                                    movie = previewMovie,
                                                    borderColor = Color.Transparent,
                                                    category = isCwCategory,
                                                    modifier = previewModifier,
                                                    onClick = clickAction as () -> Unit,
                                                    composer = composer,
                                                    changed = 27696,
                                                    intParam = 0
                                                )
                                                composer.endReplaceGroup()
                                                if (isTraceInProgress()) {
                                                    traceEventEnd()
                                                }
                                            }
                                        }
                                    }
