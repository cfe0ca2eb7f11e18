package com.zalvatro.v6

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusRequester

import com.zalvatro.v6.network.MovieItem

/**
 * Manejador del clic sobre una serie.
 * Si la serie ya está seleccionada, la abre.
 * Caso contrario, le pide el foco, notifica el enfoque y actualiza el contador de posición.
 */
class SerieClickHandler(
    private val isCurrentlySelected: Boolean,
    private val onSerieClick: (MovieItem) -> Unit,
    private val serie: MovieItem,
    private val requester: FocusRequester,
    private val onSerieFocused: (MovieItem, Int) -> Unit,
    private val index: Int,
    private val currentItemCounter: MutableIntState
) : (() -> Unit) {

    override fun invoke() {
        // The selection state is fixed when the handler is built, so the handler must be rebuilt
        // for a second click to open the series.
        if (isCurrentlySelected) {
            onSerieClick(serie)
        } else {
            // A focus request failure is swallowed so the focus callback and counter update still
            // happen.
            try {
                requester.requestFocus()
            } catch (e: Exception) {
                // Ignore requester failure
            }
            onSerieFocused(serie, index)
            // The counter is 1-based, matching the focus handler.
            currentItemCounter.intValue = index + 1
        }
    }
}
