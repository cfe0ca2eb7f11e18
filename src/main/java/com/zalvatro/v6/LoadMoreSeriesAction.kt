/*
 * Merges one fetched page of series into the list held in Compose state and copies the result into
 * caches keyed by the category's cve. The page number is saved, and the total is saved when it is
 * positive. A null or empty page marks the list as ended. In every case the fetching flag is
 * cleared last.
 */
package com.zalvatro.v6

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.zalvatro.v6.network.MovieCategory
import com.zalvatro.v6.network.MovieItem

import kotlinx.coroutines.CoroutineScope

/**
 * Aplica una página más de series de la categoría activa al estado y a las cachés.
 */
class LoadMoreSeriesAction(
    private val newCat: MovieCategory?,
    private val nextPage: Int,
    private val categorySeriesCache: MutableMap<String, List<MovieItem>>,
    private val category: MovieCategory,
    private val categoryPageCache: MutableMap<String, Int>,
    private val categoryTotalCache: MutableMap<String, Int>,
    private val seriesList: MutableState<List<MovieItem>>,
    private val currentPage: MutableIntState,
    private val totalReal: MutableIntState,
    private val hasReachedEnd: MutableState<Boolean>,
    private val isFetchingMore: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        if (newCat != null && newCat.contenido.isNotEmpty()) {
            val updated = seriesList.value + newCat.contenido
            // Keeps the first item for each cve, so repeats across pages drop out: an existing
            // [a,b] plus a page [b,c] gives [a,b,c].
            val distinct = updated.distinctBy { item -> item.cve }
            seriesList.value = distinct
            currentPage.intValue = nextPage
            
            categorySeriesCache[category.cve] = seriesList.value
            categoryPageCache[category.cve] = currentPage.intValue
            
            // A total of zero or less leaves the earlier count and its cache entry unchanged.
            if (newCat.total > 0) {
                totalReal.intValue = newCat.total
                categoryTotalCache[category.cve] = totalReal.intValue
            }
        } else {
            // Sin resultados: se marca el final de la lista
            hasReachedEnd.value = true
        }
        
        // Libera el indicador de carga en curso
        isFetchingMore.value = false
    }
}
