package com.zalvatro.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalvatro.v6.network.MovieCategory
import com.zalvatro.v6.network.MovieItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Helper para setear un estado booleano.
 */
private fun MutableState<Boolean>.setLoading(value: Boolean) {
    this.value = value
}

/**
 * Cargador de página: añade a la fila los elementos de las cachés que aún no se muestran.
 */
private fun loadMoreMovies(
    categoryCve: String,
    pageToLoad: Int,
    category: MovieCategory,
    categoryCache: Map<String, List<MovieItem>>,
    preloadedCategoryMap: Map<String, List<MovieItem>>,
    linkCache: Map<String, List<MovieItem>>,
    moviesState: MutableState<List<MovieItem>>,
    pageState: MutableIntState,
    totalState: MutableIntState,
    isLoadingState: MutableState<Boolean>,
    isLoadingMoreState: MutableState<Boolean>
) {
    try {
        // Lookup order sets precedence: categoryCache wins, then the preloaded map, then
        // linkCache, and category.contenido only when none has an entry for this cve.
        val source = categoryCache[categoryCve]
            ?: preloadedCategoryMap[categoryCve]
            ?: linkCache[categoryCve]
            ?: category.contenido
        // Each cve is the row's item key, so movies already shown are filtered out rather than
        // appended again; e.g. 10 shown and a source of 25 containing them appends 15 and sets the
        // total to 25.
        val shown = moviesState.value.map { it.cve }.toSet()
        val newMovies = source.filter { it.cve !in shown }
        // isLoadingState stays true from here on, and the trigger returns early while it is set,
        // so an exhausted category stops requesting pages.
        if (newMovies.isEmpty()) {
            // Sin elementos nuevos: no hay más páginas
            isLoadingState.setLoading(true)
        } else {
            moviesState.value = moviesState.value + newMovies
            // The page number advances only when something was actually added.
            pageState.intValue = pageToLoad
            totalState.intValue = moviesState.value.size
        }
    } finally {
        // Cleared in finally so an exception during the lookup cannot leave the trigger blocked.
        isLoadingMoreState.setLoading(false)
    }
}

/**
 * Detecta si estamos cerca del final (4 items de margen).
 */
private fun LazyListState.nearEnd(moviesState: MutableState<List<MovieItem>>): Boolean {
    // With no visible items yet, this reports not near the end.
    val list = this.layoutInfo.visibleItemsInfo.lastOrNull() ?: return false
    // E.g. 20 movies: true once the last visible index reaches 16.
    return list.index >= moviesState.value.size - 4
}

/**
 * Trigger de loadMore.
 */
private fun onLoadMoreTrigger(
    isNearEnd: Boolean,
    coroutineScope: CoroutineScope,
    isLoadingState: MutableState<Boolean>,
    isLoadingMoreState: MutableState<Boolean>,
    currentPageState: MutableIntState,
    categoryCve: String,
    category: MovieCategory,
    categoryCacheMap: Map<String, List<MovieItem>>,
    preloadedCategoryMap: Map<String, List<MovieItem>>,
    linkCache: Map<String, List<MovieItem>>,
    moviesState: MutableState<List<MovieItem>>,
    totalState: MutableIntState
) {
    if (isNearEnd) {
        isLoadingState.setLoading(true)
        return
    }
    // Skips while a load is running or once loading has been flagged as finished.
    if (isLoadingMoreState.value || isLoadingState.value) {
        return
    }
    // Set before launching so a second trigger arriving before the coroutine runs is rejected.
    isLoadingMoreState.setLoading(true)
    // Computed here and passed in, so the coroutine records the page chosen at trigger time.
    val pageToLoad = currentPageState.intValue + 1
    coroutineScope.launch(Dispatchers.IO) {
        loadMoreMovies(categoryCve, pageToLoad, category, categoryCacheMap, preloadedCategoryMap, linkCache, moviesState, currentPageState, totalState, isLoadingState, isLoadingMoreState)
    }
}

/**
 * Contenido del LazyRow de la categoría activa, con indicador de carga al final.
 */
private fun populateMovieRow(
    moviesState: MutableState<List<MovieItem>>,
    itemsMap: SnapshotStateMap<String, List<MovieItem>>,
    selectedMovie: MovieItem?,
    accentColor: Color,
    showFeatured: Boolean,
    isEditMode: Boolean,
    firstItemFocusRequester: FocusRequester,
    onCategoriesTabNavigation: () -> Unit,
    onToggleCategory: () -> Unit,
    onMovieClick: (MovieItem, Int) -> Unit,
    onLoadMoreTrigger: () -> Unit,
    onIndexChange: (Int) -> Unit,
    currentPageState: MutableIntState,
    isLoadingMoreState: MutableState<Boolean>,
    scope: LazyListScope
) {
    val movies = moviesState.value
    scope.itemsIndexed(
        movies,
        key = { _, movie -> movie.cve }
    ) { index, movie ->
        MovieCard(
            movie = movie,
            index = index,
            isEditMode = isEditMode,
            firstItemFocusRequester = if (index == 0) firstItemFocusRequester else null,
            onCategoriesTabNavigation = onCategoriesTabNavigation,
            onToggleCategory = onToggleCategory,
            onMovieClick = onMovieClick,
            onIndexChange = onIndexChange,
        )
    }

    // Extra unkeyed item after the movies, present only while a page is loading.
    if (isLoadingMoreState.value) {
        scope.item {
            CircularProgressIndicator(color = accentColor)
        }
    }
}

// ─── Composables de categorías ───────────────────────────────────────────────

private fun LazyListScope.populateCategoryPeekItems(isContinueWatchingCategory: Boolean, peekItems: List<MovieItem>) {
    // Peek cards get no-op callbacks and no focus requester, so they only display.
    itemsIndexed(peekItems) { idx, movie ->
        MovieCard(
            movie = movie,
            index = idx,
            isEditMode = false,
            firstItemFocusRequester = null,
            onCategoriesTabNavigation = {},
            onToggleCategory = {},
            onMovieClick = { _, _ -> },
            onIndexChange = { },
            isCwVirtualCategory = isContinueWatchingCategory,
        )
    }
}

@Composable
fun CategoryPeekRow(category: MovieCategory, cache: Map<String, List<MovieItem>>) {
    // A cached list for this cve overrides the category's own contenido.
    val peekItems = cache[category.cve] ?: category.contenido
    val isCwVirtualCategory = category.cve == "cw_virtual"

    // Alpha dims the whole peek row; scrolling is disabled below.
    Column(modifier = Modifier.graphicsLayer(alpha = 0.55f)) {
        Text(
            text = category.nombre,
            modifier = Modifier.padding(start = 50.dp, top = 6.dp, bottom = 12.dp),
            color = Color.Gray,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold
        )

        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(start = 50.dp, end = 50.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            userScrollEnabled = false,
            content = {
                populateCategoryPeekItems(
                    isContinueWatchingCategory = isCwVirtualCategory,
                    peekItems = peekItems.toList()
                )
            }
        )
    }
}
