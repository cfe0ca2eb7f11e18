/*
 * Fetches the next page of a category's listing and hands the matching category from that page,
 * together with the caches and Compose state it received, to LoadMoreSeriesAction. invoke must run
 * in a coroutine. The request runs on the caller's dispatcher, while the handoff and the failure
 * reset both run on Dispatchers.Main.
 */
package com.zalvatro.v6

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.zalvatro.v6.network.MovieCategory
import com.zalvatro.v6.network.MovieItem
import com.zalvatro.v6.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CategoryLoadMoreAction(private val apiUrl: String, private val nextPage: Int, private val category: MovieCategory, private val categorySeriesCache: MutableMap<String, List<MovieItem>>, private val categoryPageCache: MutableMap<String, Int>, private val categoryTotalCache: MutableMap<String, Int>, private val seriesList: MutableState<List<MovieItem>>, private val currentPage: MutableIntState, private val totalReal: MutableIntState, private val hasReachedEnd: MutableState<Boolean>, private val isFetchingMore: MutableState<Boolean>) {
    suspend fun invoke() {
        try {
            // Uses & when apiUrl already has a query: list?genre=2 at page 3 becomes
            // list?genre=2&pagina=3, and plain list becomes list?pagina=3.
            val separator = if (apiUrl.contains("?")) "&" else "?"
            val pageUrl = apiUrl + separator + "pagina=" + nextPage
            val response = RetrofitClient.api.getMoviesFromUrl(pageUrl)
            val categorias = response.categorias
            // This is null when the page has no category with the same cve, and that null is still
            // passed on.
            val pageCategory = categorias.firstOrNull { it.cve == category.cve }
            withContext(Dispatchers.Main) {
                LoadMoreSeriesAction(pageCategory, nextPage, categorySeriesCache, category, categoryPageCache, categoryTotalCache, seriesList, currentPage, totalReal, hasReachedEnd, isFetchingMore).invoke(this)
            }
        } catch (e: Exception) {
            // Any exception, from the request or from the handoff, only sets isFetchingMore back
            // to false.
            withContext(Dispatchers.Main) {
                isFetchingMore.value = false
            }
        }
    }
}
