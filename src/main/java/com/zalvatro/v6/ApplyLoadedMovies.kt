/*
 * Folds one fetched page of a category into the row's state and the per-category caches. When the
 * page is missing or empty, it marks the row finished instead. Either way it clears the fetching
 * flag last.
 */
package com.zalvatro.v6

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.zalvatro.v6.network.MovieCategory
import com.zalvatro.v6.network.MovieItem

/**
 * Tarea suspend de carga incremental de películas.
 */
class ApplyLoadedMovies(
    private val newCat: MovieCategory?,
    private val nextPage: Int,
    private val categoryMoviesCache: MutableMap<String, List<MovieItem>>,
    private val category: MovieCategory,
    private val categoryPageCache: MutableMap<String, Int>,
    private val categoryTotalCache: MutableMap<String, Int>,
    private val moviesList: MutableState<List<MovieItem>>,
    private val currentPage: MutableIntState,
    private val totalReal: MutableIntState,
    private val hasReachedEnd: MutableState<Boolean>,
    private val isFetchingMore: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        if (newCat != null && newCat.contenido.isNotEmpty()) {
            val currentList = moviesList.value
            // distinctBy keeps the first item per cve, so movies already shown win over repeats:
            // [a, b] plus [b, c] gives [a, b, c].
            val mergedList = (currentList + newCat.contenido)
                .distinctBy { it.cve }
            writeMoviesList(moviesList, mergedList)
            
            writeCurrentPage(currentPage, nextPage)
            
            // Sincronizar con las caches de la categoría
            categoryMoviesCache[category.cve] = readMoviesList(moviesList)
            // The caches are keyed by category.cve and copy the values just written to the state.
            categoryPageCache[category.cve] = readCurrentPage(currentPage)
            // A total of zero or less leaves the previous total in both state and cache untouched.
            if (newCat.total > 0) {
                writeTotalReal(totalReal, newCat.total)
                categoryTotalCache[category.cve] = readTotalReal(totalReal)
            }
        } else {
            writeHasReachedEnd(hasReachedEnd, true)
        }
        writeIsFetchingMore(isFetchingMore, false)
    }
}
