package com.zalvatro.v6

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusRequester

import com.zalvatro.v6.network.MovieItem

/**
 * Acción de clic: abre la película si ya está seleccionada;
 * si no, le da el foco y la marca como enfocada.
 */
class MovieRequestFocusAction(
    private val isCurrentlySelected: Boolean,
    private val onMovieClick: (MovieItem) -> Unit,
    private val movie: MovieItem,
    private val requester: FocusRequester,
    private val onMovieFocused: (MovieItem, Int) -> Unit,
    private val index: Int,
    private val currentItemCounter: MutableIntState
) : () -> Unit {

    override fun invoke() {
        // This selection state is fixed when the action is built, so a first click focuses and a
        // later click with a rebuilt action opens.
        if (isCurrentlySelected) {
            onMovieClick(movie)
        } else {
            try {
                requester.requestFocus()
            } catch (_: Exception) {}
            onMovieFocused(movie, index)
            writeCurrentItemCounter(currentItemCounter, index + 1)
        }
    }
}
