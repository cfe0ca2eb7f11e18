/*
 * Renders one active-row poster for an index, wrapping MoviePosterItem with focus, key and click
 * handling. Each invoke chains a focus requester, a key handler and a focus-change handler into
 * one modifier, then builds a click action. The handlers are remembered and receive the shared
 * counter and movie-list states.
 */
package com.zalvatro.v6

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import com.zalvatro.app.MoviePosterItem
import com.zalvatro.v6.network.MovieItem

class ActiveRowItemContent(
    private val items: List<MovieItem>,
    private val focusRequesters: SnapshotStateMap<Int, FocusRequester>,
    private val currentlyFocusedMovie: MovieItem?,
    private val celeste: Color,
    private val isCwCategory: Boolean,
    private val isFirstEver: Boolean,
    private val firstRequester: FocusRequester,
    private val onNavigateUp: () -> Boolean,
    private val onNavigateDown: () -> Boolean,
    private val onMovieFocused: (MovieItem, Int) -> Unit,
    private val loadMoreMovies: () -> Unit,
    private val onMovieClick: (MovieItem) -> Unit,
    private val currentItemCounter: MutableIntState,
    private val moviesList: MutableState<List<MovieItem>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val movie = items[i]

        // Reuso del FocusRequester por indice. En la primera peli ever usamos el
        // requester "global"; en el resto, uno por posicion.
        val requester = focusRequesters.getOrPut(i) { FocusRequester() }

        // Per-item timestamp that starts at 0 and is created once per composition slot. It is
        // shared with the key handler, so it survives recompositions.
        val lastNavTime = remember { mutableLongStateOf(0L) }

        val isFocused = currentlyFocusedMovie == movie
        val baseModifier = Modifier
            .focusRequester(if (isFirstEver && i == 0) firstRequester else requester)

        val keyHandler = remember(onNavigateUp, onNavigateDown) { CategoryRowKeyHandler(onNavigateUp, onNavigateDown, lastNavTime) }
        val keyModifier = baseModifier.onKeyEvent(keyHandler)

        // Rebuilt when the index, movie or callbacks change. The counter and list states are
        // passed in but are not remember keys.
        val focusHandler = remember(i, onMovieFocused, movie, loadMoreMovies) {
            FocusedMovieHandler(i, onMovieFocused, movie, loadMoreMovies, currentItemCounter, moviesList)
        }
        val cardModifier = keyModifier.onFocusChanged(focusHandler)

        // isFocused is a key, so the click action is recreated whenever focus moves onto or off
        // this movie.
        val onClick = remember(isFocused, onMovieClick, movie, requester, onMovieFocused, i) {
            MovieRequestFocusAction(isFocused, onMovieClick, movie, requester, onMovieFocused, i, currentItemCounter)
        }

        MoviePosterItem(
            movie = movie,
            accentColor = celeste,
            showProgress = isCwCategory,
            modifier = cardModifier,
            onClick = onClick
        )
    }
}
