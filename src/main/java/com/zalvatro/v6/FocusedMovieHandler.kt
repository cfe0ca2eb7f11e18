package com.zalvatro.v6

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

import com.zalvatro.v6.network.MovieItem

/**
 * Al recibir foco: actualiza el contador, notifica la película enfocada
 * y pide más películas cuando quedan pocas al final de la lista.
 */
class FocusedMovieHandler(
    private val index: Int,
    private val onMovieFocused: (MovieItem, Int) -> Unit,
    private val movie: MovieItem,
    private val loadMoreMovies: () -> Unit,
    private val currentItemCounter: MutableIntState,
    private val moviesList: MutableState<List<MovieItem>>
) : (FocusState) -> Unit {

    override fun invoke(state: FocusState) {
        if (state.isFocused) {
            // The counter is one-based: index 0 shows as 1.
            writeCurrentItemCounter(currentItemCounter, index + 1)
            onMovieFocused(movie, index)
            // Asks for more movies once focus is within the last six items; with 20 movies,
            // indices 14 to 19 trigger it, and an empty or short list triggers on any focus.
            if (index >= readMoviesList(moviesList).size - 6) {
                loadMoreMovies()
            }
        }
    }
}
