package com.zalvatro.v6

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

import com.zalvatro.v6.network.MovieItem

/**
 * Manejador de enfoque de una serie: actualiza el contador de posición, notifica el enfoque
 * y pide más series al acercarse al final de la lista.
 */
class SerieFocusHandler(
    private val index: Int,
    private val onSerieFocused: (MovieItem, Int) -> Unit,
    private val serie: MovieItem,
    private val loadMoreSeries: () -> Unit,
    private val currentItemCounter: MutableIntState,
    private val seriesList: MutableState<List<MovieItem>>
) : ((FocusState) -> Unit) {

    override fun invoke(state: FocusState) {
        if (state.isFocused) {
            // The counter is 1-based: index 0 shows as 1.
            currentItemCounter.intValue = index + 1
            onSerieFocused(serie, index)
            
            // Asks for more once focus is within the last six items; e.g. with 20 series, index 14
            // and later trigger it. This runs on every focus in that range.
            if (index >= seriesList.value.size - 6) {
                loadMoreSeries()
            }
        }
    }
}
