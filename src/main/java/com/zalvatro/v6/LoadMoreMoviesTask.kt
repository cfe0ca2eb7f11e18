/*
 * Fetches the next page of one category's movies. The result goes to ApplyLoadedMovies on the main
 * dispatcher, together with the caches and Compose state holders. The category is picked from the
 * response by matching cve. If the request or parsing throws, only the isFetchingMore flag is
 * reset on the main dispatcher, and the caches and list stay unchanged.
 */
package com.zalvatro.v6

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.zalvatro.v6.network.MovieCategory
import com.zalvatro.v6.network.MovieItem
import com.zalvatro.v6.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Tarea asincrona que pide la siguiente pagina de peliculas y la aplica al estado visible.
class LoadMoreMoviesTask(
    private val apiUrl: String,
    private val nextPage: Int,
    private val category: MovieCategory,
    private val categoryMoviesCache: MutableMap<String, List<MovieItem>>,
    private val categoryPageCache: MutableMap<String, Int>,
    private val categoryTotalCache: MutableMap<String, Int>,
    private val moviesList: MutableState<List<MovieItem>>,
    private val currentPage: MutableIntState,
    private val totalReal: MutableIntState,
    private val hasReachedEnd: MutableState<Boolean>,
    private val isFetchingMore: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        try {
            // For example, "base?x=1" with nextPage 3 becomes "base?x=1&pagina=3", while "base"
            // becomes "base?pagina=3".
            val separator = if (apiUrl.contains("?")) "&" else "?"
            val nextUrl = "$apiUrl${separator}pagina=$nextPage"

            val response = RetrofitClient.api.getMoviesFromUrl(nextUrl)
            // This is null when no category in the response has the same cve, and that null is
            // passed on to ApplyLoadedMovies unchanged.
            val updatedCategory = response.categorias.find { it.cve == category.cve }

            withContext(Dispatchers.Main) {
                ApplyLoadedMovies(
                    updatedCategory,
                    nextPage,
                    categoryMoviesCache,
                    category,
                    categoryPageCache,
                    categoryTotalCache,
                    moviesList,
                    currentPage,
                    totalReal,
                    hasReachedEnd,
                    isFetchingMore
                ).invoke()
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                ResetFetchingFlagTask(isFetchingMore).run()
            }
        }
    }
}
