package com.zalvatro.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalvatro.v6.network.MovieCategory
import com.zalvatro.v6.network.MovieItem
import kotlinx.coroutines.delay

// =============================================================================
// LÓGICA DE CONTENIDO DE CATEGORÍA
// =============================================================================

/**
 * Muestra las películas de una categoría con capacidad de carga de más ítems mediante scroll.
 */
@Composable
fun CategoryActiveRow(
    apiUrl: String,
    category: MovieCategory,
    initialFocusedIndex: Int,
    isFirstEver: Boolean,
    firstRequester: FocusRequester,
    accentColor: Color,
    // Caches y Estados Críticos
    categoryMoviesCache: Map<String, List<MovieItem>>,
    categoryPageCache: Map<String, Int>,
    categoryTotalCache: Map<String, Int>,
    focusedMovie: MovieItem?,
    // Callbacks
    onMovieFocused: (MovieItem, Int) -> Unit,
    onMovieClick: (MovieItem) -> Unit,
    onNavigateUp: () -> Boolean,
    onNavigateDown: () -> Boolean,
) {
    val scope = rememberCoroutineScope()

    // Estados locales
    val moviesList = remember {
        // Inicializamos con los datos cacheados si existen, o con los ítems iniciales de la categoría
        mutableStateOf(categoryMoviesCache[category.cve] ?: category.contenido)
    }
    // These initial values are read only on first composition. Later changes to the caches or to
    // the category do not reset them.
    val currentPage = remember { mutableIntStateOf(categoryPageCache[category.cve] ?: 1) }
    // Without a cached total, the category's own total is used.
    val totalItems = remember { mutableIntStateOf(categoryTotalCache[category.cve] ?: category.total) }
    val isLoading = remember { mutableStateOf(false) }

    // Flag para evitar llamadas múltiples
    val loadingMoreBlocked = remember { mutableStateOf(false) }

    val listState = rememberLazyListState()
    // El rastreador de FocusRequesters solo guarda Requesters para ítems cargados
    val focusRequesters = remember { mutableStateMapOf<Int, FocusRequester>() }

    // The counter shows a 1-based position, so an initial index of 0 displays as "1".
    val focusedIndex = remember { mutableIntStateOf(initialFocusedIndex + 1) }
    // Only the category with this cve is treated as the last row, both by the loader and by the
    // item builder.
    val isLastRow = category.cve == "cw_virtual"

    // Lógica de gestión de foco inicial
    LaunchedEffect(Unit) {
        if (moviesList.value.isEmpty()) return@LaunchedEffect
        // Clamps a stale index to the loaded list, e.g. 30 with 20 movies gives 19. The empty-list
        // return above is needed because coerceIn(0, -1) would throw.
        val targetIndex = initialFocusedIndex.coerceIn(0, moviesList.value.lastIndex)
        try {
            listState.scrollToItem(targetIndex)
            delay(50) // Delay para asegurar que el Requester se crea
            // The requester for the target index is registered even when isFirstEver is true, but
            // focus is only requested here when it is false.
            focusRequesters.getOrPut(targetIndex) { FocusRequester() }.takeIf { !isFirstEver }?.requestFocus()
        } catch (e: Exception) {
            // Los fallos de desplazamiento o foco se ignoran
        }
    }

    // Lógica de SCROLL INFINITO
    val shouldLoadMore = remember {
        // Recomputes only when the layout or the list changes, and readers only see changes to the
        // Boolean result, not every scroll frame.
        derivedStateOf {
            val lastVisibleItem = listState.layoutInfo.visibleItemsInfo.lastOrNull()

            if (lastVisibleItem == null) false
            else {
                // With 20 movies, a last visible index of 15 or more gives true. With fewer than 5
                // movies loaded, any visible item gives true.
                val totalMoviesCount = moviesList.value.size

                // Condición infinita con margen de 5 ítems
                lastVisibleItem.index >= totalMoviesCount - 5
            }
        }
    }

    // CALLBACK REUTILIZABLE PARA CARGAR MÁS PELÍCULAS (usando el estado local 'loadingMoreBlocked')
    val loadMoreMovies = remember(
        isLastRow, scope, apiUrl, category, categoryMoviesCache, categoryPageCache, categoryTotalCache
    ) {
        // The callback is rebuilt when any remember key changes. The state holders it writes to
        // are remembered without keys, so they survive the rebuild.
        makeLoadMoreCallback(
            isLastRow = isLastRow, scope = scope, globalLoadingState = loadingMoreBlocked,
            loadingState = isLoading,
            pageState = currentPage,
            apiUrl = apiUrl,
            category = category,
            movieCache = categoryMoviesCache,
            pageCache = categoryPageCache,
            totalCache = categoryTotalCache,
            currentMovies = moviesList,
            currentTotal = totalItems
        )
    }

    // ---------------------------------------------------------------

    // Ejecutar la carga de más ítems
    LaunchedEffect(shouldLoadMore.value) {
        // The effect restarts only when the flag changes. A load is triggered each time it turns
        // true, but not again while it stays true.
        if (shouldLoadMore.value) {
            loadMoreMovies()
        }
    }
    // ---------------------------------------------------------------

    // UI de la fila
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 12.dp),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 50.dp, vertical = 5.dp),
            horizontalArrangement = Arrangement.SpaceBetween, // Alinea el título a la izquierda y el stats a la derecha
            verticalAlignment = Alignment.Bottom,
        ) {
            Text(
                text = category.nombre,
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            Row(verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier
                    .background(Color.Transparent)
                    .padding(horizontal = 8.dp, vertical = 4.dp)
            ) {
                Text(
                    text = "${focusedIndex.intValue}",
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                // A total of zero or less falls back to the number of movies loaded so far.
                val totalToShow = if (totalItems.intValue > 0) totalItems.intValue else moviesList.value.size
                Text(
                    text = " / $totalToShow",
                    color = Color.Gray,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        val snapBehavior = androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior(listState)
        LazyRow(
            modifier = Modifier.fillMaxWidth().graphicsLayer(),
            state = listState,
            contentPadding = PaddingValues(start = 50.dp, top = 10.dp, end = 250.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            flingBehavior = snapBehavior
        ) {
            CategoryContentLazyListBuilder(
                moviesList = moviesList,
                focusRequesters = focusRequesters,
                focusedMovie = focusedMovie,
                accentColor = accentColor,
                isLastRow = isLastRow,
                isFirstEver = isFirstEver,
                firstRequester = firstRequester,
                onNavigateUp = onNavigateUp,
                onNavigateDown = onNavigateDown,
                onItemFocused = onMovieFocused,
                loadMoreMoviesCallback = loadMoreMovies,
                onItemClick = onMovieClick,
                focusedIndex = focusedIndex,
                isLoading = isLoading
            )
        }
    }
}
