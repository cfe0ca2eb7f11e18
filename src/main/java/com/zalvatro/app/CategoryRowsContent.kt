/*
 * Composes the view for one category index: the active category row, followed by a small spacer
 * and a preview row of the next category when one exists. Focus callbacks store the focused movie
 * and its item index, keyed by the category's cve. That index is read back as the row's starting
 * focus the next time this category is shown. Up and down navigation go through the companion
 * helpers, which check activeCategoryIndex against the list bounds and raise isCategorySwitch
 * before changing it.
 */
package com.zalvatro.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.zalvatro.v6.network.MovieCategory
import com.zalvatro.v6.network.MovieItem

internal class CategoryRowsContent(
    private val categoryScrollIndices: SnapshotStateMap<String, Int>,
    private val apiUrl: String,
    private val firstFocusRequester: FocusRequester,
    private val celeste: Color,
    private val categoryMoviesCache: SnapshotStateMap<String, List<MovieItem>>,
    private val categoryPageCache: SnapshotStateMap<String, Int>,
    private val categoryTotalCache: SnapshotStateMap<String, Int>,
    private val onMovieClick: (MovieItem) -> Unit,
    private val categories: MutableState<List<MovieCategory>>,
    private val hasAutoFocused: MutableState<Boolean>,
    private val focusedMovie: MutableState<MovieItem?>,
    private val isCategorySwitch: MutableState<Boolean>,
    private val activeCategoryIndex: MutableIntState
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, idx: Int) {
        val targetCategoryIndex = idx
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // getOrNull tolerates an index outside the list, such as any index into an empty list;
            // then no active row is drawn, but the peek lookup below still runs.
            val category = categories.value.getOrNull(targetCategoryIndex)
            if (category != null) {
                // Defaults to 0 when this cve has no recorded position, so a category not yet
                // focused starts at its first item.
                val savedPosition = categoryScrollIndices[category.cve] ?: 0
                // Solo auto-enfocar la primera fila al inicio (cuando no se ha enfocado nada aun)
                val isFirstRowWithNoFocus = !hasAutoFocused.value && targetCategoryIndex == 0
                // Reading the state value here subscribes this composable, so it recomposes
                // whenever another movie gains focus.
                val currentFocusedMovie = focusedMovie.value
                // Keyed on the category so the callback is rebuilt when idx points at a different
                // category; otherwise positions would be saved under the old cve.
                val handleActiveFocus = remember(category) {
                    { movie: MovieItem, itemIndex: Int ->
                        recordFocusedMovie(categoryScrollIndices, category, focusedMovie, movie, itemIndex)
                        // recordFocusedMovie is declared to return Any, so this explicit Unit
                        // gives the lambda the (MovieItem, Int) -> Unit type.
                        Unit
                    }
                }
                // Remembered without keys, because the helper reads activeCategoryIndex at call
                // time rather than when the lambda is created.
                val onUpFromActive = remember {
                    {
                        moveToPreviousCategory(isCategorySwitch, activeCategoryIndex)
                    }
                }
                val onDownFromActive = remember {
                    {
                        moveToNextCategory(isCategorySwitch, activeCategoryIndex, categories)
                    }
                }
                CategoryActiveRow(
                    apiUrl = apiUrl,
                    category = category,
                    initialFocusedIndex = savedPosition,
                    isFirstEver = isFirstRowWithNoFocus,
                    firstRequester = firstFocusRequester,
                    accentColor = celeste,
                    categoryMoviesCache = categoryMoviesCache,
                    categoryPageCache = categoryPageCache,
                    categoryTotalCache = categoryTotalCache,
                    focusedMovie = currentFocusedMovie,
                    onMovieFocused = handleActiveFocus,
                    onMovieClick = onMovieClick,
                    onNavigateUp = onUpFromActive,
                    onNavigateDown = onDownFromActive
                )
            }
            // With five categories and idx 3, the peek shows index 4; with idx 4, getOrNull
            // returns null, and neither spacer nor peek row is drawn.
            val peekCategoryIndex = targetCategoryIndex + 1
            val peekCategory = categories.value.getOrNull(peekCategoryIndex)
            if (peekCategory != null) {
                Spacer(modifier = Modifier.height(2.dp))
                CategoryPeekRow(category = peekCategory, cache = categoryMoviesCache)
            }
        }
    }

    companion object {
        @JvmStatic
        fun moveToNextCategory(
            isCategorySwitch: MutableState<Boolean>,
            activeCategoryIndex: MutableIntState,
            categories: MutableState<List<MovieCategory>>): Boolean {
            // lastIndex is -1 for an empty list, so no move happens; with five categories, index 4
            // is refused and index 2 becomes 3.
            val canMoveNext = activeCategoryIndex.intValue < categories.value.lastIndex
            if (canMoveNext) {
                // The flag is raised only when the index really changes, so a refused move at
                // either edge leaves both states untouched.
                isCategorySwitch.value = true
                activeCategoryIndex.intValue += 1
            }
            return canMoveNext
        }

        @JvmStatic
        fun recordFocusedMovie(
            categoryScrollIndices: SnapshotStateMap<String, Int>,
            category: MovieCategory,
            focusedMovie: MutableState<MovieItem?>,
            movie: MovieItem,
            itemIndex: Int
        ): Any {
            focusedMovie.value = movie
            // Overwrites any earlier position for this cve; it becomes savedPosition when the
            // category is composed again.
            categoryScrollIndices[category.cve] = itemIndex
            return Unit
        }

        @JvmStatic
        fun moveToPreviousCategory(
            isCategorySwitch: MutableState<Boolean>,
            activeCategoryIndex: MutableIntState): Boolean {
            // At index 0 the move is refused and false is returned, leaving isCategorySwitch
            // unchanged.
            val canMovePrevious = activeCategoryIndex.intValue > 0
            if (canMovePrevious) {
                isCategorySwitch.value = true
                activeCategoryIndex.intValue -= 1
            }
            return canMovePrevious
        }
    }
}
