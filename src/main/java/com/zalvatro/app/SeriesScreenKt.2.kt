package com.zalvatro.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalvatro.v6.network.MovieCategory
import com.zalvatro.v6.network.MovieItem
import com.zalvatro.v6.network.RetrofitClient

// Keeps the paged series list for one category, loads further pages when the row nears
// its end, and draws the category title above a horizontal row of series.
@Composable
fun MobileCategoryRowSeries(
    apiUrl: String,
    category: MovieCategory,
    accentColor: Color,
    categorySeriesCache: MutableMap<String, List<MovieItem>>,
    categoryPageCache: MutableMap<String, Int>,
    categoryTotalCache: MutableMap<String, Int>,
    onSerieClick: (MovieItem) -> Unit
) {
    val coroutineScope = rememberCoroutineScope()

    // Starts from the caches keyed by category.cve, so a row rebuilt later resumes its loaded
    // pages instead of the category's first batch.
    var seriesList by remember { mutableStateOf(categorySeriesCache[category.cve] ?: category.contenido) }
    var currentPage by remember { mutableIntStateOf(categoryPageCache[category.cve] ?: 1) }
    var totalReal by remember { mutableIntStateOf(categoryTotalCache[category.cve] ?: category.total) }
    var isFetchingMore by remember { mutableStateOf(false) }
    var hasReachedEnd by remember { mutableStateOf(false) }

    // 🚀 Seguro del CW: Evita que el lector pida infinito a la API para esta categoría
    val isCwCategory = category.cve == "cw_virtual_series"

    val listState = rememberLazyListState()
    // Recomputes on scroll and whenever seriesList grows, because both are state reads. With 20
    // items it turns true once index 17 is visible. An empty list also counts as near the end,
    // since 0 >= -3.
    val shouldLoadMore = remember {
        derivedStateOf {
            val layoutInfo = listState.layoutInfo
            val totalItemsCount = seriesList.size
            val lastVisibleItemIndex = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            lastVisibleItemIndex >= totalItemsCount - 3
        }
    }

    // Keyed on the Boolean, so a new fetch starts only when the value flips. If a page adds too
    // few items to move the end out of reach, it stays true and nothing more loads until the user
    // scrolls away and back.
    LaunchedEffect(shouldLoadMore.value) {
        // The cw_virtual_series row never paginates.
        if (shouldLoadMore.value && !isCwCategory && !isFetchingMore && !hasReachedEnd) {
            isFetchingMore = true
            val nextPage = currentPage + 1
            // Appends pagina with & when apiUrl already carries a query, otherwise with ?.
            val separator = if (apiUrl.contains("?")) "&" else "?"
            val nextUrl = "$apiUrl${separator}pagina=$nextPage"
            try {
                val response = RetrofitClient.api.getMoviesFromUrl(nextUrl)
                val nuevaCategoria = response.categorias.find { it.cve == category.cve }

                if (nuevaCategoria != null && nuevaCategoria.contenido.isNotEmpty()) {
                    // Keeps the first copy of each cve, so items repeated across pages are shown
                    // once.
                    val updatedList = (seriesList + nuevaCategoria.contenido).distinctBy { it.cve }

                    // 🛡️ Actualizamos la lista interna
                    seriesList = updatedList
                    currentPage = nextPage

                    // 💾 Guardamos la copia REAL (distinctBy garantiza que nunca haya repetidos)
                    categorySeriesCache[category.cve] = seriesList
                    categoryPageCache[category.cve] = currentPage

                    // A zero or missing total keeps the last known one.
                    if (nuevaCategoria.total > 0) {
                        totalReal = nuevaCategoria.total
                        categoryTotalCache[category.cve] = totalReal
                    }
                } else {
                    // A missing category or an empty page stops further fetches for this row.
                    hasReachedEnd = true
                }
            } catch (e: Exception) {
                // Silencio absoluto en caso de error
            }
            // On failure currentPage is unchanged, so the next trigger retries the same page.
            isFetchingMore = false
        }
    }

    Column(modifier = Modifier.fillMaxWidth().padding(bottom = 20.dp), verticalArrangement = Arrangement.Top) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom
        ) {
            Text(
                text = category.nombre,
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }

        LazyRow(
            state = listState,
            contentPadding = PaddingValues(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            items(seriesList) { item ->
                MovieCardCompact(
                    movie = item,
                    isWatched = isCwCategory,
                    onMovieClick = onSerieClick
                )
            }
            if (isFetchingMore) {
                item {
                    CircularProgressIndicator(color = accentColor)
                }
            }
        }
    }
}
