/*
 * Draws one frame of a vertical category browser: the category at the target index is shown as a
 * full, focusable series row, and the category after it as a small peek row. When a tile gains
 * focus, recordFocusedSerie updates the shared focused series and saves that tile's index under
 * the category's cve, so a later frame for the same category starts on that tile. Up and down
 * presses from the row go through the companion helpers, which change activeCategoryIndex and set
 * isCategorySwitch. All state lives in the Compose state holders passed to the constructor, and
 * the class keeps none of its own.
 */
package com.zalvatro.v6

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.zalvatro.app.CategoryActiveRowSeries
import com.zalvatro.app.CategoryPeekRowSeries
import com.zalvatro.v6.network.MovieCategory
import com.zalvatro.v6.network.MovieItem

class CategoryAnimatedContent(
    private val categoryScrollIndices: SnapshotStateMap<String, Int>,
    private val apiUrl: String,
    private val firstFocusRequester: FocusRequester,
    private val celeste: Color,
    private val categorySeriesCache: SnapshotStateMap<String, List<MovieItem>>,
    private val categoryPageCache: SnapshotStateMap<String, Int>,
    private val categoryTotalCache: SnapshotStateMap<String, Int>,
    private val onSerieClick: (MovieItem) -> Unit,
    private val categories: MutableState<List<MovieCategory>>,
    private val hasAutoFocused: MutableState<Boolean>,
    private val focusedSerie: MutableState<MovieItem?>,
    private val isCategorySwitch: MutableState<Boolean>,
    private val activeCategoryIndex: MutableIntState
) {
    /**
     * Builds the frame for targetRawIndex. If that index falls outside categories, the active row
     * is skipped, and the peek row appears only when another category follows.
     */
    @Composable
    fun invoke(scope: AnimatedContentScope, targetRawIndex: Int) {
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // ═══ CATEGORÍA ACTIVA ═══
            val activeCat = categories.value.getOrNull(targetRawIndex)
            if (activeCat != null) {
                // Falls back to tile 0 when no index has been saved for this cve yet, as on a
                // first visit.
                val savedActiveTileIndex = categoryScrollIndices[activeCat.cve] ?: 0
                // First-time focus is requested only while hasAutoFocused is false and only for
                // category 0, so returning to index 0 later does not take focus again.
                val shouldAutoFocus = !hasAutoFocused.value && targetRawIndex == 0
                
                // The accent goes in as the color's packed value converted to Long. The navigation
                // lambdas return the helpers' Boolean, which is false at either end of the list.
                CategoryActiveRowSeries(
                    apiUrl = apiUrl, category = activeCat, initialFocusedIndex = savedActiveTileIndex,
                    isFirstEver = shouldAutoFocus, firstRequester = firstFocusRequester,
                    accentColor = celeste.value.toLong(), categorySeriesCache = categorySeriesCache,
                    categoryPageCache = categoryPageCache, categoryTotalCache = categoryTotalCache,
                    focusedItem = focusedSerie.value,
                    onSerieFocused = { serie, idx -> recordFocusedSerie(categoryScrollIndices, activeCat, focusedSerie, serie, idx) },
                    onSerieClick = onSerieClick,
                    onNavigateUp = { moveToPreviousSerieCategory(isCategorySwitch, activeCategoryIndex) },
                    onNavigateDown = { moveToNextSerieCategory(isCategorySwitch, activeCategoryIndex, categories) }
                )
            }

            // ═══ PREVIEW (Categoría de abajo) ═══
            val nextCat = categories.value.getOrNull(targetRawIndex + 1)
            if (nextCat != null) {
                // Keeps a 2 dp gap between the active row and the peek row below it.
                Spacer(Modifier.height(2.dp))
                CategoryPeekRowSeries(nextCat, categorySeriesCache)
            }
        }
    }

    /**
     * Stateless helpers that act only on the holders passed to them. For example, with 3
     * categories lastIndex is 2, so moving down from index 2 changes nothing and returns false.
     */
    companion object {
        /** One category down; false at the last one, so the key goes elsewhere. */
        @JvmStatic
        fun moveToNextSerieCategory(isCategorySwitch: MutableState<Boolean>, activeCategoryIndex: MutableIntState, categories: MutableState<List<MovieCategory>>): Boolean =
            if (activeCategoryIndex.intValue < categories.value.lastIndex) { isCategorySwitch.value = true; activeCategoryIndex.intValue += 1; true } else false

        /** One category up; false at the first one. */
        @JvmStatic
        fun moveToPreviousSerieCategory(isCategorySwitch: MutableState<Boolean>, activeCategoryIndex: MutableIntState): Boolean =
            if (activeCategoryIndex.intValue > 0) { isCategorySwitch.value = true; activeCategoryIndex.intValue -= 1; true } else false

        /** The focused series, and its index kept under the category's cve. */
        @JvmStatic
        fun recordFocusedSerie(categoryScrollIndices: SnapshotStateMap<String, Int>, category: MovieCategory, focusedSerie: MutableState<MovieItem?>, serie: MovieItem, idx: Int): Any {
            // Both values are written together so that focusedSerie and the saved index for this
            // cve stay in step, and focusing the same tile again simply rewrites the same values.
            focusedSerie.value = serie; categoryScrollIndices[category.cve] = idx
            return Unit
        }
    }
}
