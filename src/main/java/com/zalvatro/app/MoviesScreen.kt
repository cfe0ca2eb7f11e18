/*
 * Builds the movie browsing screen for phones and TVs from one catalog endpoint. A first page of
 * categories is fetched, a continue-watching row read from saved preferences is put in front, and
 * each category row fetches further pages as its end scrolls into view. In portrait every category
 * is a horizontally scrolling row inside a vertical list. In landscape one active category row is
 * shown at a time, below a hero area with the focused movie's artwork and metadata and a looping
 * background trailer that is resolved after a pause. MoviesScreen owns the state maps the rows
 * seed themselves from, and thin top-level wrappers pass colors as packed Long values and forward
 * to the composables.
 */
package com.zalvatro.app

import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.annotation.OptIn
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.google.gson.Gson
import com.zalvatro.v6.ActiveRowItemContent
import com.zalvatro.v6.CircularLoadingItem
import com.zalvatro.v6.LoadMoreMoviesTask
import com.zalvatro.v6.network.MovieCategory
import com.zalvatro.v6.network.MovieItem
import com.zalvatro.v6.network.RetrofitClient
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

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
    categoryMoviesCache: MutableMap<String, List<MovieItem>>,
    categoryPageCache: MutableMap<String, Int>,
    categoryTotalCache: MutableMap<String, Int>,
    focusedMovie: MovieItem?,
    // Callbacks
    onMovieFocused: (MovieItem, Int) -> Unit,
    onMovieClick: (MovieItem) -> Unit,
    onNavigateUp: () -> Boolean,
    onNavigateDown: () -> Boolean,
) {
    // The load-more callback launches page requests in this scope, which belongs to this row's
    // composition, so coroutines launched in it are cancelled when the row leaves composition.
    val scope = rememberCoroutineScope()

    // Estados locales
    val moviesList = remember {
        // Inicializamos con los datos cacheados si existen, o con los ítems iniciales de la categoría
        mutableStateOf(categoryMoviesCache[category.cve] ?: category.contenido)
    }
    // Starts at 1 when nothing is cached because the category arrives with its first page already
    // loaded, so the next request asks for currentPage + 1.
    val currentPage = remember { mutableIntStateOf(categoryPageCache[category.cve] ?: 1) }
    // Falls back to the category's own total. A value of 0 here makes the header show the loaded
    // count instead.
    val totalItems = remember { mutableIntStateOf(categoryTotalCache[category.cve] ?: category.total) }
    // Passed to the loader as its in-progress flag and read by the item builder, which appends a
    // spinner item while it is true.
    val isLoading = remember { mutableStateOf(false) }

    // Flag para evitar llamadas múltiples
    val loadingMoreBlocked = remember { mutableStateOf(false) }

    // The LazyRow, the initial scroll and the near-end check all use this one state, so all three
    // see the same scroll position.
    val listState = rememberLazyListState()
    // El rastreador de FocusRequesters solo guarda Requesters para ítems cargados
    val focusRequesters = remember { mutableStateMapOf<Int, FocusRequester>() }

    // Held 1-based for the header counter, so an initial index of 0 shows as 1.
    val focusedIndex = remember { mutableIntStateOf(initialFocusedIndex + 1) }
    // Only the continue-watching category has this cve; the loader and the item builder treat it
    // apart.
    val isCwCategory = category.cve == "cw_virtual"

    // Lógica de gestión de foco inicial
    LaunchedEffect(Unit) {
        // An empty row has no item to scroll to, and its lastIndex of -1 would make coerceIn(0,
        // -1) throw.
        if (moviesList.value.isEmpty()) return@LaunchedEffect
        // Clamps a saved position to the loaded range. For example, an initial index of 30 on a
        // 12-item row scrolls to 11.
        val targetIndex = initialFocusedIndex.coerceIn(0, moviesList.value.lastIndex)
        try {
            // Scrolling first brings the target card into the layout so it can compose before
            // focus is requested.
            listState.scrollToItem(targetIndex)
            // The 50 ms pause gives the scrolled-to card a frame to compose and attach its
            // requester.
            delay(50) // Delay para asegurar que el Requester se crea
            // getOrPut stores the requester in the same map that is passed to the item builder.
            // Focus is requested only when isFirstEver is false. requestFocus throws if the
            // requester is not attached to any node yet, and the catch absorbs that.
            focusRequesters.getOrPut(targetIndex) { FocusRequester() }.takeIf { !isFirstEver }?.requestFocus()
        } catch (e: Exception) {
            // Los fallos de desplazamiento o foco se ignoran
        }
    }

    // Lógica de SCROLL INFINITO
    val shouldLoadMore = remember {
        // derivedStateOf recomputes on scroll but only notifies its readers when the Boolean
        // flips, so the load effect is not restarted on every frame.
        derivedStateOf {
            val lastVisibleItem = listState.layoutInfo.visibleItemsInfo.lastOrNull()

            // Before the first layout pass nothing is visible, so no load is triggered.
            if (lastVisibleItem == null) false
            else {
                // Triggers within five items of the end. With 20 movies, a last visible index of
                // 15 or more (15 >= 20 - 5) asks for more.
                val totalMoviesCount = moviesList.value.size

                // Condición infinita con margen de 5 ítems
                lastVisibleItem.index >= totalMoviesCount - 5
            }
        }
    }

    // CALLBACK REUTILIZABLE PARA CARGAR MÁS PELÍCULAS (usando el estado local 'loadingMoreBlocked')
    val loadMoreMovies = remember(
        isCwCategory, scope, apiUrl, category, categoryMoviesCache, categoryPageCache, categoryTotalCache
    ) {
        // The row's loadingMoreBlocked goes in as the loader's global flag and isLoading as its
        // per-request flag. For the continue-watching row, the first call sets loadingMoreBlocked,
        // and every later call then returns at the guard. Remembering with these keys keeps one
        // callback while its inputs stay the same. The page and list are read from their states at
        // call time, so the callback never works from stale numbers.
        makeLoadMoreCallback(
            isCwCategory = isCwCategory, scope = scope, globalLoadingState = loadingMoreBlocked,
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
        // The effect is keyed on the Boolean, so it runs once per change from false to true.
        // Staying near the end while a page loads does not call again. The next call comes only
        // after the list grows and the end is reached again.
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
            // The category title sits on the left; the position counter is on the right.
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
                // Reads focusedIndex, the same state that is handed to the item builder, so the
                // counter follows the focused card.
                Text(
                    text = "${focusedIndex.intValue}",
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                // For example, a total of 0 with 18 movies loaded shows "/ 18", while a total of
                // 120 shows "/ 120" even when only 18 are loaded.
                val totalToShow = if (totalItems.intValue > 0) totalItems.intValue else moviesList.value.size
                Text(
                    text = " / $totalToShow",
                    color = Color.Gray,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        // Snap flinging ends a fling with an item aligned to the snap position instead of stopping
        // between cards.
        val snapBehavior = androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior(listState)
        // The 250 dp end padding lets the last cards scroll in from the right edge.
        LazyRow(
            modifier = Modifier.fillMaxWidth().graphicsLayer(),
            state = listState,
            contentPadding = PaddingValues(start = 50.dp, top = 10.dp, end = 250.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            flingBehavior = snapBehavior
        ) {
            // Emits the cards and the optional spinner. moviesList and isLoading are read inside
            // the LazyRow content, so a new page or a change in the loading flag refreshes the
            // items.
            CategoryContentLazyListBuilder(
                moviesList = moviesList,
                focusRequesters = focusRequesters,
                focusedMovie = focusedMovie,
                accentColor = accentColor,
                isCwCategory = isCwCategory,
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

/**
 * Helper para setear un estado booleano.
 */
private fun MutableState<Boolean>.setLoading(value: Boolean) {
    // Plain assignment, so every flag change in the loaders reads the same way.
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
    // The finally clears the in-progress flag even if reading the caches throws, so the flag
    // cannot stay set after a failure.
    try {
        // Sources are tried in this order: the category cache, then the preloaded map, then the
        // link cache, and last the category's own first-page content.
        val source = categoryCache[categoryCve]
            ?: preloadedCategoryMap[categoryCve]
            ?: linkCache[categoryCve]
            ?: category.contenido
        // Movies are compared by cve only. With a and b shown and a source of a, b, c, only c is
        // appended, the page becomes pageToLoad, and the total becomes 3.
        val shown = moviesState.value.map { it.cve }.toSet()
        val newMovies = source.filter { it.cve !in shown }
        // When nothing is new, the category is treated as finished and isLoadingState is set to
        // true. In the server trigger, that flag makes later calls return at the guard.
        if (newMovies.isEmpty()) {
            // Sin elementos nuevos: no hay más páginas
            isLoadingState.setLoading(true)
        } else {
            moviesState.value = moviesState.value + newMovies
            pageState.intValue = pageToLoad
            // The total here tracks the loaded count, not a server total.
            totalState.intValue = moviesState.value.size
        }
    } finally {
        isLoadingMoreState.setLoading(false)
    }
}

/**
 * Detecta si estamos cerca del final (4 items de margen).
 */
private fun LazyListState.nearEnd(moviesState: MutableState<List<MovieItem>>): Boolean {
    // Uses the same near-end rule as the row, with four items of margin. With 10 loaded and a last
    // visible index of 6 it returns true; with nothing visible it returns false.
    val list = this.layoutInfo.visibleItemsInfo.lastOrNull() ?: return false
    return list.index >= moviesState.value.size - 4
}

/**
 * Trigger de loadMore: pide al servidor la página siguiente (pagina=N+1) de la categoría.
 */
fun loadMoreMovies(
    isCwCategory: Boolean,
    coroutineScope: CoroutineScope,
    isLoadingState: MutableState<Boolean>,
    isLoadingMoreState: MutableState<Boolean>,
    currentPageState: MutableIntState,
    apiUrl: String,
    category: MovieCategory,
    categoryCacheMap: MutableMap<String, List<MovieItem>>,
    pageCache: MutableMap<String, Int>,
    totalCache: MutableMap<String, Int>,
    moviesState: MutableState<List<MovieItem>>,
    totalState: MutableIntState
): Any {
    // The continue-watching row comes from saved preferences and has no server pages, so it sets
    // isLoadingState and returns without making a request.
    if (isCwCategory) {
        isLoadingState.setLoading(true)
        return Unit
    }
    // If either flag is set, a request is running or the category is finished, so duplicate
    // triggers from scrolling are dropped here.
    if (isLoadingMoreState.value || isLoadingState.value) {
        return Unit
    }
    // The flag is set before launching, so a second call in the same frame already sees it and
    // returns.
    isLoadingMoreState.setLoading(true)
    // From page 1 the request asks for page 2, and so on.
    val pageToLoad = currentPageState.intValue + 1
    // Runs the task on the IO dispatcher with the caches and states it takes. This function
    // returns at once and does not wait for the page.
    coroutineScope.launch(Dispatchers.IO) {
        LoadMoreMoviesTask(apiUrl, pageToLoad, category, categoryCacheMap, pageCache, totalCache, moviesState, currentPageState, totalState, isLoadingState, isLoadingMoreState)()
    }
    return Unit
}

/** The row's load-more callback: the next page, at most one request at a time. */
fun makeLoadMoreCallback(
    isCwCategory: Boolean,
    scope: CoroutineScope,
    globalLoadingState: MutableState<Boolean>,
    loadingState: MutableState<Boolean>,
    pageState: MutableIntState,
    apiUrl: String,
    category: MovieCategory,
    movieCache: MutableMap<String, List<MovieItem>>,
    pageCache: MutableMap<String, Int>,
    totalCache: MutableMap<String, Int>,
    currentMovies: MutableState<List<MovieItem>>,
    currentTotal: MutableIntState
): () -> Unit = {
    loadMoreMovies(isCwCategory, scope, globalLoadingState, loadingState, pageState, apiUrl, category, movieCache, pageCache, totalCache, currentMovies, currentTotal)
}

/** The active row's items: one card per loaded movie, then a spinner while a page loads. */
fun LazyListScope.CategoryContentLazyListBuilder(
    moviesList: MutableState<List<MovieItem>>,
    focusRequesters: SnapshotStateMap<Int, FocusRequester>,
    focusedMovie: MovieItem?,
    accentColor: Color,
    isCwCategory: Boolean,
    isFirstEver: Boolean,
    firstRequester: FocusRequester,
    onNavigateUp: () -> Boolean,
    onNavigateDown: () -> Boolean,
    onItemFocused: (MovieItem, Int) -> Unit,
    loadMoreMoviesCallback: () -> Unit,
    onItemClick: (MovieItem) -> Unit,
    focusedIndex: MutableIntState,
    isLoading: MutableState<Boolean>
) {
    // The accent travels as its packed value (Color.value as a Long), and movieListContent
    // rebuilds it with Color(toULong()), so the color arrives unchanged.
    movieListContent(moviesList, focusRequesters, focusedMovie, accentColor.value.toLong(), isCwCategory, isFirstEver, firstRequester, onNavigateUp, onNavigateDown, onItemFocused, loadMoreMoviesCallback, onItemClick, focusedIndex, isLoading, this)
}

fun movieListContent(
    moviesList: MutableState<List<MovieItem>>,
    focusRequesters: SnapshotStateMap<Int, FocusRequester>,
    focusedMovie: MovieItem?,
    color: Long,
    isCwCategory: Boolean,
    isFirstEver: Boolean,
    firstRequester: FocusRequester,
    onNavigateUp: () -> Boolean,
    onNavigateDown: () -> Boolean,
    onItemFocused: (MovieItem, Int) -> Unit,
    loadMoreMoviesCallback: () -> Unit,
    onItemClick: (MovieItem) -> Unit,
    focusedIndex: MutableIntState,
    isLoading: MutableState<Boolean>,
    scope: LazyListScope
): Any {
    // The list is read once per content pass; the keys, the item content and the indexes all refer
    // to this snapshot.
    val movies = moviesList.value
    val accentColor = Color(color.toULong())
    // One item-content object serves every card. It receives the loaded snapshot and its state,
    // the focus map, the focused movie, the flags and all callbacks.
    val itemContent = ActiveRowItemContent(movies, focusRequesters, focusedMovie, accentColor, isCwCategory, isFirstEver, firstRequester, onNavigateUp, onNavigateDown, onItemFocused, loadMoreMoviesCallback, onItemClick, focusedIndex, moviesList)
    // Keys are the movie cve, so a card keeps its state when pages are appended. A lazy list
    // throws on duplicate keys, which is why the cache loader filters new movies by cve.
    scope.itemsIndexed(movies, key = { index, movie -> movieItemKey(index, movie) }) { index, _ -> itemContent(this, index) }
    // The spinner is a trailing item, so it sits after the last card and scrolls with the row.
    if (isLoading.value) {
        scope.item { CircularLoadingItem(accentColor)(this) }
    }
    return Unit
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
    // Keyed by cve. Only index 0 gets the row's first requester, so requesting that focus lands on
    // the first card.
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

    // While another page loads, a spinner is appended after the last card.
    if (isLoadingMoreState.value) {
        scope.item {
            CircularProgressIndicator(color = accentColor)
        }
    }
}

// ─── Composables de categorías ───────────────────────────────────────────────

private fun LazyListScope.populateCategoryPeekItems(isContinueWatchingCategory: Boolean, peekItems: List<MovieItem>) {
    // Peek cards get no-op callbacks and no requester, so they cannot be acted on. The
    // continue-watching flag turns on their progress bar.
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
    // Prefers cached pages over the first page, so a peek row shows what the active row already
    // loaded for that category.
    val peekItems = cache[category.cve] ?: category.contenido
    val isCwVirtualCategory = category.cve == "cw_virtual"

    // The whole peek row, title and cards together, is drawn at 55% opacity.
    Column(modifier = Modifier.graphicsLayer(alpha = 0.55f)) {
        Text(
            text = category.nombre,
            modifier = Modifier.padding(start = 50.dp, top = 6.dp, bottom = 12.dp),
            color = Color.Gray,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold
        )

        // userScrollEnabled = false keeps the peek row still; it only previews the category.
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

// Horizontal row of movies for one category, loading further pages as the user scrolls.
@Composable
fun MobileCategoryRow(
    apiUrl: String,
    category: MovieCategory,
    celeste: Color,
    categoryMoviesCache: MutableMap<String, List<MovieItem>>,
    categoryPageCache: MutableMap<String, Int>,
    categoryTotalCache: MutableMap<String, Int>,
    onMovieClick: (MovieItem) -> Unit
) {
    rememberCoroutineScope()
    // Each row state is seeded from the screen's caches, so a row that is scrolled away and
    // recomposed resumes with the pages it already had.
    var movies by remember { mutableStateOf(categoryMoviesCache[category.cve] ?: category.contenido) }
    var currentPage by remember { mutableIntStateOf(categoryPageCache[category.cve] ?: 1) }
    var totalReal by remember { mutableIntStateOf(categoryTotalCache[category.cve] ?: category.total) }
    var isFetchingMore by remember { mutableStateOf(false) }
    // Set when a page returns no movies for this category. After that, the row never requests
    // again while it stays composed.
    var hasReachedEnd by remember { mutableStateOf(false) }

    val isCwCategory = category.cve == "cw_virtual"

    val listState = rememberLazyListState()
    val shouldLoadMore by remember {
        derivedStateOf {
            val lastVisibleItem = listState.layoutInfo.visibleItemsInfo.lastOrNull()
            // Uses five items of margin and applies only to rows with more than one movie. With 10
            // movies, a last visible index of 5 triggers; a one-movie row never does.
            lastVisibleItem != null && lastVisibleItem.index >= movies.size - 5 && movies.size > 1
        }
    }

    LaunchedEffect(shouldLoadMore) {
        // The continue-watching row, a request already running and a finished category all skip
        // the fetch.
        if (shouldLoadMore && !isCwCategory && !isFetchingMore && !hasReachedEnd) {
            isFetchingMore = true
            val nextPage = currentPage + 1
            // Appends the page parameter to whatever query the URL already has: a URL without '?'
            // gets '?pagina=2', and one with a query gets '&pagina=2'.
            val separator = if (apiUrl.contains("?")) "&" else "?"
            val nextUrl = "$apiUrl${separator}pagina=$nextPage"

            try {
                val response = RetrofitClient.api.getMoviesFromUrl(nextUrl)
                // The page response holds every category; only the one with this row's cve is
                // used.
                val targetCat = response.categorias.find { it.cve == category.cve }

                if (targetCat != null && targetCat.contenido.isNotEmpty()) {
                    // distinctBy keeps the first copy of each cve, so overlapping pages neither
                    // duplicate cards nor produce repeated lazy-list keys.
                    movies = (movies + targetCat.contenido).distinctBy { it.cve }
                    currentPage = nextPage
                    // Writing the caches lets a recreated row start from these pages instead of
                    // from the first.
                    categoryMoviesCache[category.cve] = movies
                    categoryPageCache[category.cve] = currentPage
                    // A zero total from the page keeps the earlier total.
                    if (targetCat.total > 0) {
                        totalReal = targetCat.total
                        categoryTotalCache[category.cve] = totalReal
                    }
                } else { hasReachedEnd = true }
            } catch (_: Exception) {
            }
            // The flag is reset after a success, an empty page or a swallowed failure alike, so a
            // failed page is tried again the next time shouldLoadMore turns true.
            isFetchingMore = false
        }
    }

    // The lambda captures movies and isFetchingMore through their state holders, so reading them
    // inside the content sees new pages even though the lambda is rebuilt only when the flag, the
    // color or the click callback change.
    val movieItemsFlow = remember<LazyListScope.() -> Unit>(isCwCategory, celeste, onMovieClick) {
        {
            items(movies, key = { it.cve }) { movie ->
                MobileMovieCard(movie, celeste, isCwCategory, onClick = { onMovieClick(movie) })
            }

            // The spinner appears only while a server page is being fetched, and never for the
            // continue-watching row.
            if (!isCwCategory && isFetchingMore) {
                item {
                    Box(modifier = Modifier.height(160.dp).width(120.dp), contentAlignment = Alignment.Center) {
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
        // Uses the listState that the near-end check reads, so scrolling this row drives its own
        // paging.
        LazyRow(
            state = listState,
            contentPadding = PaddingValues(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            content = movieItemsFlow
        )
    }
}

/**
 * These accessors read or write the row states directly and add no logic.
 */
private fun getCategoryRowItems(state: MutableState<List<MovieItem>>): List<MovieItem> {
    return state.value
}

private fun setCategoryRowItems(state: MutableState<List<MovieItem>>, list: List<MovieItem>) {
    state.value = list
}

private fun getFocusedIndex(state: MutableIntState): Int {
    return state.intValue
}

private fun setFocusedIndex(state: MutableIntState, i: Int) {
    state.intValue = i
}

private fun getLastFocusedIndex(state: MutableIntState): Int {
    return state.intValue
}

private fun setLastFocusedIndex(state: MutableIntState, i: Int) {
    state.intValue = i
}

private fun getShowFooter(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setShowFooter(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun getIsLoadingMore(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setIsLoadingMore(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

/**
 * Uses four items of margin, like nearEnd. With nothing laid out it returns false.
 */
private fun isNearEndOfList(listState: LazyListState, items: MutableState<List<MovieItem>>): Boolean {
    val lastVisibleItem = listState.layoutInfo.visibleItemsInfo.lastOrNull()
    return lastVisibleItem != null && lastVisibleItem.index >= getCategoryRowItems(items).size - 4
}

private fun populateCategoryRow(
    items: MutableState<List<MovieItem>>,
    accentColor: Color,
    isExpanded: Boolean,
    onItemClick: (MovieItem) -> Unit,
    showFooter: MutableState<Boolean>,
    lazyRowScope: LazyListScope,
) {
    val currentItems = getCategoryRowItems(items)
    // One poster per item, keyed by cve, with isExpanded passed on as the progress flag. A spinner
    // follows while showFooter is true.
    lazyRowScope.items(currentItems, key = { categoryRowItemKey(it) }) { item ->
        MoviePosterItem(item, accentColor, isExpanded, onClick = { onItemClick(item) })
    }
    if (getShowFooter(showFooter)) {
        lazyRowScope.item {
            CircularProgressIndicator(color = accentColor)
        }
    }
}

private fun categoryRowItemKey(item: MovieItem): Any {
    return item.cve
}

private fun isFocusedValue(state: State<Boolean>): Boolean {
    return state.value
}

private fun scaleValue(state: State<Float>): Float {
    return state.value
}

private fun alphaValue(state: State<Float>): Float {
    return state.value
}

/**
 * The same animated value goes to both axes, so posters grow uniformly.
 */
private fun applyScale(state: State<Float>, graphicsLayer: GraphicsLayerScope) {
    graphicsLayer.scaleX = scaleValue(state)
    graphicsLayer.scaleY = scaleValue(state)
}

@Composable
fun MoviePosterItem(
    movie: MovieItem,
    accentColor: Color,
    showProgress: Boolean = false,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // One interaction source is shared by clickable and focusable, so collectIsFocusedAsState
    // follows the card's actual focus.
    val interactionSource = remember { MutableInteractionSource() }
    val focusedState = interactionSource.collectIsFocusedAsState()
    // Focus animates the scale to 1.08 and the border alpha from 0 to 1, both over 150 ms, and
    // reverses when focus leaves.
    val scaleState = animateFloatAsState(if (isFocusedValue(focusedState)) 1.08f else 1.0f, tween(150), label = "")
    val alphaState = animateFloatAsState(if (isFocusedValue(focusedState)) 1.0f else 0.0f, tween(150), label = "")
    // Watched fraction, read from the saved resume position and duration
    val progress = if (showProgress) {
        // Mode 0 is MODE_PRIVATE. The preferences are read during composition each time the card
        // recomposes with showProgress on.
        val prefs = LocalContext.current.getSharedPreferences("SuperTV_Prefs", 0)
        val resumePos = prefs.getLong("resume_pos_default_${movie.cve}", 0L)
        val duration = prefs.getLong("duration_default_${movie.cve}", 0L)
        // For example, a resume position of 600 and a duration of 6000 give 0.1, a bar a tenth of
        // the card wide. A missing duration (0) gives no bar, and positions past the end clamp to
        // 1.
        if (duration > 0) (resumePos.toFloat() / duration.toFloat()).coerceIn(0f, 1f) else 0f
    } else 0f
    // graphicsLayer comes before clip and border in the chain, so the focus scale enlarges the
    // clipped, bordered card as one.
    Box(
        modifier = modifier.width(115.dp).height(170.dp)
            .graphicsLayer { applyMovieScale(scaleState, this) }.clip(RoundedCornerShape(8.dp))
            .background(Color(0xFF1A1A1A))
            .border(2.dp, Color.White.copy(alpha = alphaValue(alphaState)), RoundedCornerShape(8.dp))
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick).focusable(interactionSource = interactionSource),
    ) {
        AsyncImage(model = coil.request.ImageRequest.Builder(LocalContext.current).data(movie.poster).crossfade(true).build(), contentDescription = movie.titulo_latino, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        // Fractions of 2% or less draw no bar.
        if (showProgress && progress > 0.02f) {
            Box(modifier = Modifier.align(androidx.compose.ui.Alignment.BottomStart).fillMaxWidth(progress).height(4.dp).background(Color.Red))
        }
    }
}

// Pantalla principal para la sección de películas
@OptIn(UnstableApi::class)
@Composable
fun MoviesScreen(
    apiUrl: String,
    isAdultCategory: Boolean = false,      // Oculta la fila "Continuar viendo" cuando es true
    onMovieClick: (MovieItem) -> Unit,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()

    // Orientación para adaptar la UI entre celular y Android TV
    val config = LocalConfiguration.current
    // Portrait selects the phone layout. Any other orientation selects the TV layout with the hero
    // area and the trailer.
    val isPortrait = config.orientation == Configuration.ORIENTATION_PORTRAIT

    // Color de acento reutilizado en toda la pantalla
    val celesteZALVATRO = Color(0xFF00E5FF)

    // Estado principal de la pantalla
    val categorias = remember { mutableStateOf<List<MovieCategory>>(emptyList()) }
    // Stays true until the first load finishes, successfully or not.
    val cargando = remember { mutableStateOf(true) }
    // Índice de la categoría mostrada en modo TV (clave del cambio animado de categoría)
    val paginasCargadas = remember { mutableIntStateOf(0) }

    // Item actualmente enfocado
    val focusedMovie = remember { mutableStateOf<MovieItem?>(null) }

    // Estado para mostrar o ocultar el trailer en fondo
    val isPlayingTrailer = remember { mutableStateOf(false) }

    // Trailer resuelto para el contenido enfocado actual
    val trailerUrl = remember { mutableStateOf<String?>(null) }

    // Reproductor para trailer de fondo, en bucle
    val player = remember {
        // Created once for the screen and set to repeat, so a trailer keeps looping behind the
        // hero area.
        ExoPlayer.Builder(context).build().apply {
            repeatMode = Player.REPEAT_MODE_ALL
            volume = 1f
        }
    }

    // Liberacion del reproductor cuando se sale de la pantalla
    DisposableEffect(Unit) { disposeMoviePlayer(player, this) }

    // Secuencia de reproducción automática del trailer en fondo para el contenido enfocado.
    // Se cancela cuando cambia el foco: LaunchedEffect cancela la ejecución anterior.
    LaunchedEffect(focusedMovie.value, isPortrait) {
        // Siempre detener el trailer anterior primero
        isPlayingTrailer.value = false
        // Stopping and clearing on every focus change keeps the previous trailer from playing over
        // the new movie's artwork.
        trailerUrl.value = null
        player.stop()
        player.clearMediaItems()

        // El preview de trailer solo aplica en landscape (pantalla grande)
        if (isPortrait) return@LaunchedEffect

        // Without a focused movie or a tmdb id there is nothing to look up.
        val enfocado = focusedMovie.value ?: return@LaunchedEffect
        if (enfocado.tmdb_id.isNullOrEmpty()) return@LaunchedEffect

        // Pausa antes de cargar el trailer para evitar descargas innecesarias
        delay(2500)

        // The lookup can take many seconds. If focus moves meanwhile, this coroutine is cancelled,
        // and the equality check discards a result that arrives as focus changes.
        val url = fetchTrailerUrlFromApiMovies(enfocado.tmdb_id) ?: return@LaunchedEffect
        if (url.isNotEmpty() && focusedMovie.value == enfocado) {
            trailerUrl.value = url
            // Playback starts only once a URL is in hand; the fade-in of the view is driven by
            // isPlayingTrailer.
            player.setMediaItem(MediaItem.fromUri(Uri.parse(url)))
            player.prepare()
            player.playWhenReady = true
            isPlayingTrailer.value = true
        }
    }

    // Mapas compartidos con las filas de películas.
    // IMPORTANTE: usar mutableStateMapOf para que la recomposición se dispare al modificarlos.
    val cardMap = remember { mutableStateMapOf<String, List<MovieItem>>() }
    // vistasMap is passed to the rows as the page cache and cardMap as the movie cache.
    val vistasMap = remember { mutableStateMapOf<String, Int>() }
    val progresoMap = remember { mutableStateMapOf<String, Int>() }
    // Total de películas por categoría
    val categoryTotalCache = remember { mutableStateMapOf<String, Int>() }

    // Bandera usada por el gesto de cambio de categoría en modo TV
    val isDragging = remember { mutableStateOf(false) }

    // Focus requesters para la primera card y para la flecha de volver
    val firstFocusRequester = remember { FocusRequester() }
    // Attached to the TV back button so it can take focus.
    val backFocusRequester = remember { FocusRequester() }

    // Control de foco automático para la primera card de la primera categoría
    val hasAutoFocused = remember { mutableStateOf(false) }

    // Cargar películas del servidor correspondiente
    LaunchedEffect(apiUrl) {
        try {
            // 1. Obtener películas de "Continuar viendo" (SharedPreferences)
            // Leer desde SharedPreferences para poder ordenar por timestamp (más reciente primero)
            val tempStateMovies = ArrayList<MovieItem>()
            // Reads saved entries whose keys start with "movie_", each holding a MovieItem as
            // JSON. Entries whose type_<cve> is anything other than "movie" are skipped; a missing
            // type counts as "movie".
            val prefs = context.getSharedPreferences("CW_Movies_default", android.content.Context.MODE_PRIVATE)
            val all = prefs.all
            val pelTemp = ArrayList<Pair<MovieItem, Long>>()
            val gson = Gson()
            for ((k, v) in all) {
                if (!k.startsWith("movie_")) continue
                // Non-string values are skipped instead of failing the whole load.
                val json = v as? String ?: continue
                try {
                    val mv = gson.fromJson(json, MovieItem::class.java)
                    // Filtrar por tipo: solo películas (no guardadas como series)
                    val tipo = prefs.getString("type_${mv.cve}", "movie")
                    if (tipo != "movie") continue
                    // A missing timestamp reads as 0, so that entry sorts last.
                    val ts = prefs.getLong("time_${mv.cve}", 0L)
                    pelTemp.add(Pair(mv, ts))
                } catch (_: Exception) {}
            }
            // Newest first: timestamps 300, 100 and 200 come out ordered 300, 200, 100.
            pelTemp.sortedByDescending { it.second }.forEach { tempStateMovies.add(it.first) }

            // 2. Primera página del catálogo
            val firstPageUrl = apiUrl + (if (apiUrl.contains("?")) "&" else "?") + "pagina=1"
            val response = RetrofitClient.api.getMoviesFromUrl(firstPageUrl)

            val listaParaMostrar = ArrayList<MovieCategory>()

            // Fila virtual con películas recientes al inicio solo para catálogo general
            if (!isAdultCategory && tempStateMovies.isNotEmpty()) {
                // The virtual row's total is its own size, and its cve is what the rows check to
                // skip server paging.
                listaParaMostrar.add(MovieCategory(
                    "cw_virtual",
                    "Continuar viendo",
                    tempStateMovies.size,
                    tempStateMovies
                ))
            }

            listaParaMostrar.addAll(response.categorias)

            // Setting the state here lets the rows appear once cargando is cleared.
            categorias.value = listaParaMostrar

            // Foco inicial en el primer elemento de la primera fila y registro de totales por categoría
            if (categorias.value.isNotEmpty() && categorias.value[0].contenido.isNotEmpty()) {
                focusedMovie.value = categorias.value[0].contenido[0]
                categorias.value.forEach { cat ->
                    if (cat.total > 0) categoryTotalCache[cat.cve] = cat.total
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The finally runs on success and failure alike, so the spinner is always removed.
            // After a failed request the screen shows no rows.
            cargando.value = false

            // Intentar enfocar automáticamente la primera card de la primera categoría
            if (!isPortrait) {
                // The 100 ms pause lets the first card compose and attach firstFocusRequester.
                // requestFocus throws if the requester is not attached yet; hasAutoFocused then
                // stays false.
                coroutineScope.launch {
                    delay(100)
                    try {
                        firstFocusRequester.requestFocus()
                        hasAutoFocused.value = true
                    } catch (_: Exception) { }
                }
            }
        }
    }

    // Manejar el botón de volver físico o gesto atrás
    BackHandler(true) { invokeOnBack(onBack) }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.TopStart) {
        if (cargando.value) {
            CircularProgressIndicator(color = celesteZALVATRO, modifier = Modifier.align(Alignment.Center))
        } else {
            if (isPortrait) {

                // MODO CELULAR: Vertical LazyColumn
                Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

                    // Cabecera (volver + título a la izquierda, logo a la derecha)
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(start = 20.dp, end = 20.dp, top = 30.dp, bottom = 10.dp).zIndex(10f),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                            // On the phone, the back arrow calls onBack directly; the system back
                            // is handled by the BackHandler above.
                            IconButton(onClick = onBack) {
                                Icon(Icons.Default.ArrowBack, "Volver", tint = Color.White)
                            }
                            Text("Películas", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                        }

                        Image(
                            painter = painterResource(id = R.drawable.chinawatch),
                            contentDescription = "Logo",
                            modifier = Modifier.height(35.dp),
                            contentScale = ContentScale.Fit
                        )
                    }

                    // Categorías y películas en vertical
                    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 80.dp)) {
                        // Each category is a row that loads its next pages as it is scrolled.
                        movieCategoryRows(categorias, apiUrl, celesteZALVATRO.value.toLong(), cardMap, vistasMap, categoryTotalCache, onMovieClick, this)
                    }
                }
            } else {

                // MODO TELEVISIÓN
                // Botón de volver en la esquina superior izquierda
                Box(modifier = Modifier.align(Alignment.TopStart).padding(start = 40.dp, top = 30.dp).zIndex(10f)) {
                    // The back row is focusable and has its own requester, so the D-pad can reach
                    // it above the content.
                    Row(
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .clickable { onBack() }
                            .focusable(true)
                            .focusRequester(backFocusRequester)
                            .padding(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(Icons.Default.ArrowBack, "Volver", tint = Color.White)
                        Spacer(modifier = Modifier.width(8.dp))
                        Text("Volver", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    }
                }

                // FONDO con Fade suave (Trailer Dinámico o Póster)
                val pelicula = focusedMovie.value
                Box(modifier = Modifier.fillMaxSize()) {
                    // Uses the backdrop when it is non-empty and the poster otherwise. The image
                    // is dimmed to 45% and cross-fades over 500 ms when focus moves.
                    AsyncImage(
                        model = ImageRequest.Builder(context)
                            .data(pelicula?.fondo?.takeIf { it.isNotEmpty() } ?: pelicula?.poster)
                            .crossfade(500)
                            .build(),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                        alpha = 0.45f
                    )
                    // The player view fades in over 1000 ms once playback starts and out over 500
                    // ms when focus moves, with the artwork remaining visible beneath it.
                    AnimatedVisibility(
                        visible = isPlayingTrailer.value,
                        modifier = Modifier.fillMaxSize(),
                        enter = fadeIn(animationSpec = tween(1000)),
                        exit = fadeOut(animationSpec = tween(500))
                    ) {
                        // Surface del trailer sin controles
                        AndroidView(
                            factory = { ctx -> createMoviePlayerView(player, ctx) },
                            modifier = Modifier.fillMaxSize()
                        )
                    }
                }

                // Degradados para legibilidad del texto sobre el fondo
                Box(
                    modifier = Modifier.fillMaxSize().background(
                        Brush.verticalGradient(
                            0f to Color.Transparent,
                            0.5f to Color.Transparent,
                            0.7f to Color.Black.copy(alpha = 0.85f),
                            1f to Color.Black
                        )
                    )
                )
                // Darkens the left side, where the title, metadata and synopsis sit.
                Box(
                    modifier = Modifier.fillMaxSize().background(
                        Brush.horizontalGradient(
                            0f to Color.Black.copy(alpha = 0.95f),
                            0.35f to Color.Black.copy(alpha = 0.75f),
                            0.7f to Color.Transparent,
                            1f to Color.Transparent
                        )
                    )
                )

                // Logo en la esquina superior derecha
                Image(
                    painter = painterResource(id = R.drawable.chinawatch),
                    contentDescription = "Logo",
                    modifier = Modifier.align(Alignment.TopEnd).padding(top = 25.dp, end = 40.dp).height(45.dp),
                    contentScale = ContentScale.Fit
                )

                // The upper half holds the hero text; the lower half, with equal weight, holds the
                // category rows.
                Column(modifier = Modifier.fillMaxSize()) {
                    // Contenido principal (nombre, metadata, sinopsis)
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .padding(start = 50.dp, top = 30.dp, end = 50.dp, bottom = 20.dp),
                        verticalArrangement = Arrangement.Bottom
                    ) {
                        val logo = pelicula?.logo
                        // The title is shown as a logo image when one exists, otherwise as text on
                        // a single line.
                        if (!logo.isNullOrEmpty()) {
                            AsyncImage(
                                model = pelicula?.logo,
                                contentDescription = pelicula?.titulo_latino,
                                modifier = Modifier.height(90.dp).widthIn(max = 350.dp).padding(bottom = 12.dp),
                                alignment = Alignment.CenterStart,
                                contentScale = ContentScale.Fit
                            )
                        } else {
                            Text(
                                text = pelicula?.titulo_latino ?: "",
                                color = Color.White,
                                fontSize = 34.sp,
                                fontWeight = FontWeight.ExtraBold,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.padding(bottom = 12.dp)
                            )
                        }

                        // Metadata: Año, Duración, Clasificación, Rating
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier.padding(bottom = 12.dp)
                        ) {
                            Text(pelicula?.anio ?: "", color = celesteZALVATRO, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                            Spacer(modifier = Modifier.width(15.dp))
                            // formatDuration accepts seconds or minutes; see its rule below.
                            Text(formatDuration(pelicula?.duracion), color = celesteZALVATRO, fontSize = 15.sp)
                            Spacer(modifier = Modifier.width(15.dp))
                            Box(
                                modifier = Modifier
                                    .background(Color.White.copy(alpha = 0.2f), RoundedCornerShape(4.dp))
                                    .padding(horizontal = 8.dp, vertical = 4.dp)
                            ) {
                                Text(
                                    pelicula?.clasificacion ?: "NR",
                                    color = Color.White,
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                            Spacer(modifier = Modifier.width(15.dp))
                            val rating = pelicula?.rating
                            // A rating of exactly "0.0" is treated like a missing one and shown as
                            // N/A.
                            val ratingTexto = if (rating != null && rating != "0.0") rating else "N/A"
                            Text("★ $ratingTexto", color = Color(0xFFFFC107), fontSize = 15.sp, fontWeight = FontWeight.Bold)
                        }

                        // Sinopsis
                        Text(
                            text = pelicula?.sinopsis ?: "Sin sinopsis disponible.",
                            modifier = Modifier.fillMaxWidth(0.55f),
                            color = Color.White.copy(alpha = 0.85f),
                            fontSize = 15.sp,
                            lineHeight = 22.sp,
                            maxLines = 4,
                            minLines = 4,
                            overflow = TextOverflow.Ellipsis
                        )
                    }

                    // Desplazamiento acumulado del gesto de cambio de categoría
                    val desplazamiento = remember { mutableFloatStateOf(0f) }

                    // The lower half also listens for vertical drags, which switch the shown
                    // category.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .graphicsLayer(clip = false)
                            .pointerInput(Unit) {
                                detectVerticalDragGestures(
                                    onDragStart = {
                                        isDragging.value = true
                                        desplazamiento.floatValue = 0f
                                    },
                                    onDragEnd = {
                                        val total = categorias.value.size
                                        if (desplazamiento.floatValue < 0f && paginasCargadas.intValue < total - 1) {
                                            // A drag that ends with net upward movement (a
                                            // negative total) moves to the next category, and a
                                            // downward one to the previous, bounded at both ends.
                                            // With 5 categories at index 4, an upward drag stays
                                            // at 4.
                                            paginasCargadas.intValue += 1
                                        } else if (desplazamiento.floatValue > 0f && paginasCargadas.intValue > 0) {
                                            paginasCargadas.intValue -= 1
                                        }
                                        isDragging.value = false
                                    },
                                    onDragCancel = { isDragging.value = false },
                                    onVerticalDrag = { _, delta -> desplazamiento.floatValue += delta }
                                )
                            }
                    ) {
                        // Fila de la categoría seleccionada, con transición al cambiar de categoría
                        AnimatedContent(
                            targetState = paginasCargadas.intValue,
                            transitionSpec = { moviesTransitionSpec(this) },
                            label = "CategorySwap"
                        ) { indice ->
                            // The active category's row, with the next one as a peek below; Up and Down on a card
                            // move between categories. cardMap, vistasMap and categoryTotalCache keep each
                            // category's loaded movies, page and total; progresoMap its focused position.
                            CategoryRowsContent(progresoMap, apiUrl, firstFocusRequester, celesteZALVATRO, cardMap, vistasMap, categoryTotalCache,
                                onMovieClick, categorias, hasAutoFocused, focusedMovie, isDragging, paginasCargadas)(this, indice)
                        }
                    }
                }
            }
        }
    }
}

/** Obtiene la URL del trailer desde la API movies. */
private suspend fun fetchTrailerUrlFromApiMovies(idTmdb: String?): String? {
    // A null or empty id returns null before any request is made.
    val id = idTmdb?.takeIf { it.isNotEmpty() } ?: return null
    // The id is URL-encoded into the query string.
    val baseUrl = "http://trailers.example/trailers.php?id=${URLEncoder.encode(id, "UTF-8")}&type=movie"
    return withContext(Dispatchers.IO) {
        var currentUrl = baseUrl
        val readTimeoutMs = 25_000
        val connectTimeoutMs = 8_000
        val delayRetryMs = 3_000L
        val maxAttempts = 15

        // Only a "descargando" status loops. Every other outcome returns from withContext in the
        // attempt that reaches it.
        repeat(maxAttempts) {
            try {
                val connection = URL(currentUrl).openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                // Redirects are not followed. A 301, 302 or 303 returns its Location header as the
                // trailer URL, or null when the header is missing or empty.
                connection.instanceFollowRedirects = false
                connection.connectTimeout = connectTimeoutMs
                connection.readTimeout = readTimeoutMs
                val code = connection.responseCode
                when (code) {
                    HttpURLConnection.HTTP_MOVED_TEMP,
                    HttpURLConnection.HTTP_MOVED_PERM,
                    303 -> { // 303 See Other
                        val location = connection.getHeaderField("Location")
                        return@withContext if (location?.isNotEmpty() == true) location else null
                    }
                    HttpURLConnection.HTTP_OK -> {
                        // The body is read as one string and parsed as a JSON object.
                        val body = connection.inputStream.bufferedReader().use { it.readText() }
                        val json = JSONObject(body)
                        val status = json.optString("status", "")
                        when (status) {
                            // El trailer aún se está preparando: esperar y reintentar
                            "descargando" -> {
                                // For example, a trailer that stays in preparation is polled every
                                // 3 s for up to 15 attempts, about 45 s of waiting plus request
                                // time, before the lookup gives up with null.
                                kotlinx.coroutines.delay(delayRetryMs)
                                return@repeat
                            }
                            "error" -> return@withContext null
                            else -> {
                                // Any other status, including a missing one, returns the url field
                                // if present and null otherwise.
                                return@withContext if (json.has("url")) json.optString("url") else null
                            }
                        }
                    }
                    else -> return@withContext null
                }
            } catch (e: Exception) {
                // Any exception, including a timeout (8 s to connect, 25 s to read) or malformed
                // JSON, ends the lookup with null instead of retrying.
                return@withContext null
            }
        }
        // Reached only when every attempt reported "descargando".
        null
    }
}

// Valores mayores de 300 se interpretan como segundos; si no, como minutos.
fun formatDuration(duration: String?): String {
    if (duration.isNullOrEmpty()) return ""
    // Non-numeric text such as "1h 40m" is returned unchanged.
    val metrics = duration.toIntOrNull() ?: return duration
    // Values above 300 are treated as seconds: "7200" gives "2h 0m", "5400" gives "1h 30m", and
    // "240" falls through to the minutes branch as "4h 0m".
    if (metrics > 300) {
        val hours = metrics / 3600
        val minutes = (metrics % 3600) / 60
        if (hours > 0) {
            return "${hours}h ${minutes}m"
        }
        return "${minutes}m"
    }
    // Values of 300 or less are treated as minutes: "95" gives "1h 35m", "45" gives "45m", and
    // exactly "300" gives "5h 0m".
    val hours = metrics / 60
    val minutes = metrics % 60
    if (hours > 0) {
        return "${hours}h ${minutes}m"
    }
    return "${minutes}m"
}

/**
 * A movie poster of a category row: the first card may carry the row's focus requester, a focused
 * card reports its index, Up goes to the category tabs, and a click opens the movie (in edit mode
 * it toggles the category instead).
 */
@Composable
fun MovieCard(
    movie: MovieItem,
    index: Int,
    isEditMode: Boolean,
    firstItemFocusRequester: FocusRequester?,
    onCategoriesTabNavigation: () -> Unit,
    onToggleCategory: () -> Unit,
    onMovieClick: (MovieItem, Int) -> Unit,
    onIndexChange: (Int) -> Unit,
    isCwVirtualCategory: Boolean = false,
) {
    // The accent is fixed here, matching the screen's cyan, and the continue-watching flag becomes
    // showProgress.
    MoviePosterItem(
        movie,
        Color(0xFF00E5FF),
        isCwVirtualCategory,
        Modifier
            .then(if (firstItemFocusRequester != null) Modifier.focusRequester(firstItemFocusRequester) else Modifier)
            .onFocusChanged { if (it.isFocused) onIndexChange(index) }
            .onKeyEvent {
                // Only the KeyDown of DirectionUp is consumed. KeyUp and all other keys return
                // false and reach other handlers.
                val up = it.type == KeyEventType.KeyDown && it.key == Key.DirectionUp
                if (up) onCategoriesTabNavigation()
                up
            }
    ) { if (isEditMode) onToggleCategory() else onMovieClick(movie, index) }
}

/** A poster of the phone's category rows, 110 × 160 dp. */
@Composable
fun MobileMovieCard(movie: MovieItem, celeste: Color, isCw: Boolean, onClick: () -> Unit) {
    // The size set here comes before MoviePosterItem's own width and height in the modifier chain.
    MoviePosterItem(movie, celeste, isCw, Modifier.width(110.dp).height(160.dp), onClick)
}

// ─── Members that the Java handler classes name ─────────────────────────────

fun movieRowKey(index: Int): Any = index

/**
 * Returning null puts every row in one content type.
 */
fun movieRowContentType(index: Int): Any? = null

fun movieItemKey(movie: MovieItem): Any = movie.cve

/**
 * The index is ignored; the key is the cve alone, matching the single-argument form.
 */
fun movieItemKey(index: Int, movie: MovieItem): Any = movie.cve

fun getMovieCategoryKey(category: MovieCategory): Any = category.cve

fun movieRowCount(index: Int): Any = index

fun movieSlotIndex(index: Int): Any = index

/**
 * Switching category cross-fades with default specs and no slide.
 */
fun moviesTransitionSpec(scope: AnimatedContentTransitionScope<Int>): ContentTransform = fadeIn() togetherWith fadeOut()

/**
 * Returns onBack's own result.
 */
fun invokeOnBack(onBack: () -> Unit): Any = onBack()

fun invokeAction(action: () -> Unit): Any = action()

fun applyMovieScale(scale: State<Float>, scope: GraphicsLayerScope): Any {
    // Scales both axes by the animated value; called inside the card's graphicsLayer block.
    applyScale(scale, scope)
    return Unit
}

/** The trailer's surface, without controls. */
@OptIn(UnstableApi::class)
fun createMoviePlayerView(player: ExoPlayer, ctx: Context): PlayerView =
    PlayerView(ctx).apply {
        // Without a controller the view shows video only. RESIZE_MODE_FIT keeps the trailer's
        // aspect ratio inside the screen.
        useController = false
        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        this.player = player
    }

/**
 * Runs when the screen leaves composition. After release the player cannot be used again; the
 * screen builds a new one when it is composed again.
 */
fun disposeMoviePlayer(player: ExoPlayer, scope: DisposableEffectScope): DisposableEffectResult =
    scope.onDispose { player.stop(); player.release() }

/**
 * Four items of margin.
 */
fun isMovieListNearEnd(listState: LazyListState, movies: MutableState<List<MovieItem>>): Boolean = isNearEndOfList(listState, movies)

/**
 * Four items of margin, through the LazyListState extension.
 */
fun isMovieCategoryListNearEnd(listState: LazyListState, movies: MutableState<List<MovieItem>>): Boolean = listState.nearEnd(movies)

/** Phone: one row per category, each paging on its own. */
fun movieCategoryRows(
    categories: MutableState<List<MovieCategory>>,
    apiUrl: String,
    celeste: Long,
    categoryMoviesCache: SnapshotStateMap<String, List<MovieItem>>,
    categoryPageCache: SnapshotStateMap<String, Int>,
    categoryTotalCache: SnapshotStateMap<String, Int>,
    onMovieClick: (MovieItem) -> Unit,
    scope: LazyListScope
): Any {
    // Rows are keyed by category cve, so each row's remembered page state stays with its category
    // when the list changes.
    val items = categories.value
    // One item builder serves every category row, receiving the whole list and the three shared
    // caches.
    val row = MobileCategoryItem(items, apiUrl, Color(celeste.toULong()), categoryMoviesCache, categoryPageCache, categoryTotalCache, onMovieClick)
    // Each slot hands its own index to the shared builder.
    scope.items(items.size, key = { getMovieCategoryKey(items[it]) }) { row(this, it) }
    return Unit
}

fun movieCategoriesContent(peekItems: List<MovieItem>, isContinueWatchingCategory: Boolean, scope: LazyListScope): Any {
    // Forwards to the peek-row builder with the arguments in that builder's order.
    scope.populateCategoryPeekItems(isContinueWatchingCategory, peekItems)
    return Unit
}

fun movieListItems(
    items: MutableState<List<MovieItem>>,
    accentColor: Long,
    isExpanded: Boolean,
    onItemClick: (MovieItem) -> Unit,
    showFooter: MutableState<Boolean>,
    scope: LazyListScope
): Any {
    // The color is rebuilt from its packed Long before being passed to the row builder.
    populateCategoryRow(items, Color(accentColor.toULong()), isExpanded, onItemClick, showFooter, scope)
    return Unit
}

@Composable
fun recomposeMovieCard(movie: MovieItem, accentColor: Long, showProgress: Boolean, modifier: Modifier, onClick: () -> Unit, changed: Int, default: Int): Any =
    MoviePosterItem(movie, Color(accentColor.toULong()), showProgress, modifier, onClick)

@Composable
fun recomposeMovieCategoryHeader(category: MovieCategory, cache: Map<String, List<MovieItem>>, changed: Int): Any =
    CategoryPeekRow(category, cache)

// CategoryActiveRow has more than ten parameters, so its restart call takes its flags before the
// Composer; the row is composed through its composable lambda.
@Suppress("UNCHECKED_CAST")
fun recomposeMovieCategoryRow(
    apiUrl: String,
    category: MovieCategory,
    initialFocusedIndex: Int,
    isFirstEver: Boolean,
    firstRequester: FocusRequester,
    accentColor: Long,
    categoryMoviesCache: MutableMap<String, List<MovieItem>>,
    categoryPageCache: MutableMap<String, Int>,
    categoryTotalCache: MutableMap<String, Int>,
    focusedMovie: MovieItem?,
    onMovieFocused: (MovieItem, Int) -> Unit,
    onMovieClick: (MovieItem) -> Unit,
    onNavigateUp: () -> Boolean,
    onNavigateDown: () -> Boolean,
    changed: Int,
    default: Int,
    composer: Composer,
    flags: Int
): Any {
    // The row lambda is invoked with the given composer and a changed value of 1, and the accent
    // is rebuilt from its packed Long.
    val row: @Composable () -> Unit = {
        CategoryActiveRow(
            apiUrl, category, initialFocusedIndex, isFirstEver, firstRequester, Color(accentColor.toULong()), categoryMoviesCache,
            categoryPageCache, categoryTotalCache, focusedMovie, onMovieFocused, onMovieClick, onNavigateUp, onNavigateDown
        )
    }
    (row as (Composer, Int) -> Unit)(composer, 1)
    return Unit
}

/**
 * Forwards to the phone category row, rebuilding the color from its packed Long.
 */
@Composable
fun movieCategorySection(
    apiUrl: String,
    category: MovieCategory,
    celeste: Long,
    categoryMoviesCache: MutableMap<String, List<MovieItem>>,
    categoryPageCache: MutableMap<String, Int>,
    categoryTotalCache: MutableMap<String, Int>,
    onMovieClick: (MovieItem) -> Unit,
    changed: Int
): Any = MobileCategoryRow(apiUrl, category, Color(celeste.toULong()), categoryMoviesCache, categoryPageCache, categoryTotalCache, onMovieClick)

/**
 * Forwards the four screen arguments to MoviesScreen.
 */
@Composable
fun movieCategoryEntry(apiUrl: String, isAdultCategory: Boolean, onMovieClick: (MovieItem) -> Unit, onBack: () -> Unit, changed: Int, default: Int): Any =
    MoviesScreen(apiUrl, isAdultCategory, onMovieClick, onBack)
