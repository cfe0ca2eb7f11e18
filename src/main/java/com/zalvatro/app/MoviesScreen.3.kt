package com.zalvatro.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalvatro.v6.network.MovieCategory
import com.zalvatro.v6.network.MovieItem
import com.zalvatro.v6.network.RetrofitClient

// Horizontal row of movies for one category, loading further pages as the user scrolls.
@Composable
fun MobileCategoryRow(
    apiUrl: String,
    category: MovieCategory,
    minHeight: Dp,
    categoryMoviesCache: MutableMap<String, List<MovieItem>>,
    categoryPageCache: MutableMap<String, Int>,
    categoryTotalCache: MutableMap<String, Int>,
    onMovieClick: (MovieItem) -> Unit
) {
    rememberCoroutineScope()
    // Cached values take precedence over the category's own contenido and total.
    var movies by remember { mutableStateOf(categoryMoviesCache[category.cve] ?: category.contenido) }
    var currentPage by remember { mutableIntStateOf(categoryPageCache[category.cve] ?: 1) }
    var totalReal by remember { mutableIntStateOf(categoryTotalCache[category.cve] ?: category.total) }
    var isFetchingMore by remember { mutableStateOf(false) }
    var hasReachedEnd by remember { mutableStateOf(false) }

    // The "cw_virtual" row never pages and never shows the spinner.
    val isCwCategory = category.cve == "cw_virtual"

    val listState = rememberLazyListState()
    val shouldLoadMore by remember {
        derivedStateOf {
            val lastVisibleItem = listState.layoutInfo.visibleItemsInfo.lastOrNull()
            // Paging starts once the last visible card is within five of the end. With 20 movies,
            // that is index 15 or later. A row with one or no movies never pages.
            lastVisibleItem != null && lastVisibleItem.index >= movies.size - 5 && movies.size > 1
        }
    }

    // Keyed on shouldLoadMore, so this block reruns only when the flag flips, not on every scroll
    // frame.
    LaunchedEffect(shouldLoadMore) {
        if (shouldLoadMore && !isCwCategory && !isFetchingMore && !hasReachedEnd) {
            isFetchingMore = true
            val nextPage = currentPage + 1
            // Appends to an existing query string when there is one, so "list?g=1" becomes
            // "list?g=1&pagina=2".
            val separator = if (apiUrl.contains("?")) "&" else "?"
            val nextUrl = "$apiUrl${separator}pagina=$nextPage"

            try {
                val response = RetrofitClient.api.getMoviesFromUrl(nextUrl)
                val targetCat = response.categorias.find { it.cve == category.cve }

                // A missing category or an empty page marks the end. A thrown error leaves
                // hasReachedEnd false, so a later flip can try again.
                if (targetCat != null && targetCat.contenido.isNotEmpty()) {
                    // distinctBy on cve keeps the LazyRow keys unique when a page repeats items
                    // already shown, and the first copy wins.
                    movies = (movies + targetCat.contenido).distinctBy { it.cve }
                    currentPage = nextPage
                    // Written back to the shared caches so a rebuilt row resumes from the same
                    // list and page.
                    categoryMoviesCache[category.cve] = movies
                    categoryPageCache[category.cve] = currentPage
                    // A zero or negative total keeps the previous value.
                    if (targetCat.total > 0) {
                        totalReal = targetCat.total
                        categoryTotalCache[category.cve] = totalReal
                    }
                } else { hasReachedEnd = true }
            } catch (_: Exception) {
            }
            isFetchingMore = false
        }
    }

    // movies and isFetchingMore are read when the lambda runs, so they are not remember keys.
    val movieItemsFlow = remember<LazyListScope.() -> Unit>(isCwCategory, minHeight, onMovieClick) {
        {
            items(movies, key = { it.cve }) { movie ->
                MobileMovieCard(movie, minHeight, isCwCategory, onClick = { onMovieClick(movie) })
            }

            if (!isCwCategory && isFetchingMore) {
                item {
                    Box(modifier = Modifier.height(minHeight).width(120.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = Color(0xFFFF004F), modifier = Modifier.size(30.dp), strokeWidth = 3.dp)
                    }
                }
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxWidth().padding(bottom = 20.dp),
        verticalArrangement = Arrangement.Top
    ) {
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Bottom) {
            Text(text = category.nombre, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        LazyRow(
            state = listState,
            contentPadding = PaddingValues(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            content = movieItemsFlow
        )
    }
}
