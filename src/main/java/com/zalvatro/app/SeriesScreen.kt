/*
 * Builds the series browsing screen: SeriesScreen reads a continue-watching list from shared
 * preferences, fetches page 1 of the catalogue, and then shows either a phone column of category
 * rows or a TV layout with a full-screen backdrop, a delayed trailer and one active category that
 * vertical drags swap. Category rows page themselves, either through loadMoreSeries or through
 * their own effect, and they read their starting list, page and total from per-category maps keyed
 * by cve that SeriesScreen owns and passes down. The posters read watch progress from shared
 * preferences and scale or outline themselves on focus. Trailer addresses come from a polling
 * trailer server, or from TMDB in the public overload, and the single ExoPlayer is released when
 * the screen leaves composition. Many small top-level functions wrap state reads, keys and
 * composable calls under fixed names and signatures.
 */
package com.zalvatro.app

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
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
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalvatro.v6.CategoryAnimatedContent
import com.zalvatro.v6.CategoryItemContent
import com.zalvatro.v6.CategoryLoadMoreAction
import com.zalvatro.v6.MobileCategoryLoadingItem
import com.zalvatro.v6.MobileCategoryRowItem
import com.zalvatro.v6.SeriesPeekItem
import com.zalvatro.v6.SeriesRowItem
import com.zalvatro.v6.network.ApiConstants
import com.zalvatro.v6.network.MovieCategory
import com.zalvatro.v6.network.MovieItem
import kotlinx.coroutines.delay
import android.content.Context
import android.util.Log
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil.compose.AsyncImage
import coil.request.ImageRequest
import android.content.res.Configuration
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.annotation.OptIn
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import coil.compose.rememberAsyncImagePainter
import com.google.gson.Gson
import com.zalvatro.v6.network.RetrofitClient
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope

/**
 * The TV row for the active category. Its list, page and total are seeded from the shared caches,
 * falling back to the category's own fields. It restores focus to the starting index, asks
 * loadMoreSeries for the next page when the row nears its end, and draws a header with a position
 * counter above a snapping LazyRow. The state objects themselves, not their values, are handed to
 * the helpers, so those helpers read and write the same state that this row recomposes from.
 */
@Composable
fun CategoryActiveRowSeries(
    apiUrl: String,
    category: MovieCategory,
    initialFocusedIndex: Int,
    isFirstEver: Boolean,
    firstRequester: FocusRequester,
    accentColor: Long,
    categorySeriesCache: MutableMap<String, List<MovieItem>>,
    categoryPageCache: MutableMap<String, Int>,
    categoryTotalCache: MutableMap<String, Int>,
    focusedItem: MovieItem?,
    onSerieFocused: (MovieItem, Int) -> Unit,
    onSerieClick: (MovieItem) -> Unit,
    onNavigateUp: () -> Boolean,
    onNavigateDown: () -> Boolean)
{


    // This scope belongs to this composition, so a page load that loadMoreSeries launches is
    // cancelled when the row leaves.
    val scope = rememberCoroutineScope()

    // ✅ Inicializar con caché si existe
    val seriesListState = remember {
        // It is remembered without a key, so it is seeded once for each instance of the row. The
        // cache entry wins over category.contenido, so a row that returns shows every page it had
        // loaded and not just page 1.
        mutableStateOf(categorySeriesCache[category.cve] ?: category.contenido)
    }
    val seriesList by seriesListState
    val currentPageState = remember {
        // Without a cached page the row starts at 1, since category.contenido is taken to be the
        // first page; loadMoreSeries asks for this value plus one.
        mutableIntStateOf(categoryPageCache[category.cve] ?: 1)
    }
    val totalItemsState = remember {
        // The cached total is used first, because a later page can report a total that differs
        // from the one that came with the category.
        mutableIntStateOf(categoryTotalCache[category.cve] ?: category.total)
    }
    val totalItems by totalItemsState
    // The spinner in seriesListContent and the guard in loadMoreSeries both read this flag, which
    // is why it is passed as a MutableState and not as a plain Boolean.
    val isLoadingState = remember { mutableStateOf(false) }
    val isLoading by isLoadingState
    // Set once a page comes back empty: the row has no more pages.
    val hasLoadedInitial = remember { mutableStateOf(false) }
    // This scroll state is shared by the focus restore below, by the near-end check and by the
    // LazyRow.
    val listState = rememberLazyListState()

    // ✅ Mapa de FocusRequesters por índice
    val focusRequesters = remember { mutableStateMapOf<Int, FocusRequester>() }

    // The position is kept one-based for the counter in the header, so an initialFocusedIndex of 0
    // shows "1". The state is handed to seriesListContent as focusedIndex.
    val focusedPositionSerie = remember { mutableIntStateOf(initialFocusedIndex + 1) }

    // ✅ Caso especial: Continuar viendo (cw_virtual_series)
    val isCwCategory = category.cve == "cw_virtual_series"

    // ✅ Restaurar foco al montar el componente
    LaunchedEffect(Unit) {
        // The emptiness check is needed because coerceIn(0, lastIndex) on an empty list gets the
        // range 0..-1, and it throws when the minimum is above the maximum.
        if (seriesList.isNotEmpty()) {
            // For example, an initialFocusedIndex of 12 with 10 series loaded clamps to 9, and -1
            // clamps to 0.
            val safeIndex = initialFocusedIndex.coerceIn(0, seriesList.lastIndex)

            // requestFocus throws when its FocusRequester is not attached to a focusable node,
            // which can happen if the item is not composed yet, so any failure here is swallowed
            // and the row still shows.
            try {

                // Hacer scroll al índice inicial
                listState.scrollToItem(safeIndex)

                // Esperar a que el item sea visible
                delay(50)

                // Obtener el FocusRequester para este índice
                val requester = focusRequesters.getOrPut(safeIndex) { FocusRequester() }


                // ✅ SOLO solicitar foco si NO es la app inicial
                if (!isFirstEver) {
                    // The requester is taken from the same map that seriesListContent hands to
                    // each SeriesRowItem. When isFirstEver is true the scroll still happens, but
                    // this row does not take focus.
                    requester.requestFocus()

                }

            } catch (e: Exception) {

            }
        }
    }

    // The states themselves are passed, so each call reads current values and writes results back
    // to both the row state and the shared caches.
    val loadMore: () -> Unit = { loadMoreSeries(isCwCategory, scope, hasLoadedInitial, isLoadingState, currentPageState, apiUrl, category, categorySeriesCache, categoryPageCache, categoryTotalCache, seriesListState, totalItemsState) }

    // ✅ Detecta cuándo hay que cargar más series
    val shouldLoadMore by remember {
        // derivedStateOf re-runs whenever the layout or the list changes, but it notifies readers
        // only when the Boolean flips. The LaunchedEffect below therefore restarts on each
        // transition and not on every scroll frame.
        derivedStateOf { isSeriesCategoryListNearEnd(listState, seriesListState) }
    }

    // The effect fires when the value becomes true. If the row is still near its end after a page
    // arrives, the value does not change, so no further request comes until the value goes false
    // and then true again.
    LaunchedEffect(shouldLoadMore) {
        if (shouldLoadMore) {
            loadMore()
        }
    }

    // -----------------------------------------------------------------------------
    // UI
    // -----------------------------------------------------------------------------
    Column(
        modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The header puts the category name on the left and the "position / total" counter on the
        // right, with both aligned to the bottom.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 50.dp, vertical = 5.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom,
        ) {
            Text(text = category.nombre, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)

            Row(modifier = Modifier.background(Color.Transparent).padding(horizontal = 8.dp, vertical = 4.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top)
            {
                // The counter reads focusedPositionSerie directly, so it updates as soon as that
                // state is written.
                Text(text = focusedPositionSerie.intValue.toString(), color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                // A total of 0 means no total is known, so the count of loaded series is shown
                // instead. With 18 loaded and no total, the counter reads "N / 18".
                val txtTotal = if (totalItems > 0) totalItems else seriesList.size
                Text(text = " / $txtTotal", color = Color.Gray, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        }

        // The 250 dp end padding lets the last posters scroll in from the right edge. The snap
        // fling behaviour stops each fling on an item boundary, and `this` is passed so the helper
        // can add items to this LazyRow's scope.
        LazyRow(
            modifier = Modifier.fillMaxWidth().graphicsLayer(),
            state = listState,
            contentPadding = PaddingValues(start = 50.dp, top = 10.dp, end = 250.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            flingBehavior = rememberSnapFlingBehavior(listState),
            content = { seriesListContent(seriesListState, focusRequesters, focusedItem, accentColor, isCwCategory, isFirstEver, firstRequester, onNavigateUp, onNavigateDown, onSerieFocused, loadMore, onSerieClick, focusedPositionSerie, isLoadingState, this) }
        )
    }
}

// The older phone row, which pages by number alone; the JVM name keeps it apart from the row below.
@JvmName("MobileCategoryRowSeriesByPage")
@Composable
fun MobileCategoryRowSeries(
    title: String,
    category: MovieCategory,
    accentColor: Color,
    focusRequesters: Map<*, *>,
    leftDpadRequesters: Map<*, *>,
    rightDpadRequesters: Map<*, *>,
    onMovieClick: (MovieItem) -> Unit
) {
    // This is remembered without a key, so a later change to category.contenido is not picked up.
    val moviesList = remember { mutableStateOf(category.contenido) }
    // This row pages by page number through ApiClient.getSeries and not through the category's own
    // URL.
    val listState = rememberLazyListState()
    // The page starts at 1 and is raised before each request, so the first load asks for page 2.
    val currentPage = remember { mutableIntStateOf(1) }
    val isLoading = remember { mutableStateOf(false) }
    // hasMore becomes false once a page returns no data, and after that no more requests are made
    // for this instance.
    val hasMore = remember { mutableStateOf(true) }
    // The derivedStateOf object is remembered and read through .value, so the LaunchedEffect below
    // is keyed on the current Boolean.
    val shouldLoadMore = remember { derivedStateOf { isSeriesListNearEnd(listState, moviesList) } }
    // When the row nears its end and no load is running, the effect sets isLoading, raises the
    // page and asks ApiClient for it. A non-empty result is appended without removing duplicates,
    // and a null or empty one sets hasMore false. An exception is logged and leaves the raised
    // page in place, and isLoading is cleared in every case.
    LaunchedEffect(shouldLoadMore.value) { if (shouldLoadMore.value && !isLoading.value && hasMore.value) { isLoading.value = true; currentPage.intValue++; try { val result = ApiClient.getSeries(currentPage.intValue); if (result?.data?.isNotEmpty() == true) moviesList.value = moviesList.value + result.data!! else hasMore.value = false } catch (e: Exception) { Log.e("IPTV_MOBILE", "Error paginando mobile: ${e.message}") }; isLoading.value = false } }
    // Items are keyed by cve. While a page loads, a 115 by 170 dp placeholder the size of a poster
    // is added at the end, with a progress indicator in the accent colour.
    LazyRow(state = listState, contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.fillMaxWidth()) { items(items = moviesList.value, key = { it.cve }) { serie -> SeriePosterItem(serie = serie, accentColor = accentColor, onClick = { onMovieClick(serie) }) }; if (isLoading.value) { item { Box(modifier = Modifier.width(115.dp).height(170.dp).clip(RoundedCornerShape(8.dp)).background(Color(0xFF1A1D23)), contentAlignment = Alignment.Center) { CircularProgressIndicator(modifier = Modifier.size(32.dp), color = accentColor) } } }
}
}

/**
 * A fixed-size poster card that grows and gains a white border when focused. When showProgress is
 * set, it can draw a red watch-progress bar along its bottom.
 */
@Composable
fun SeriePosterItem(
    serie: MovieItem,
    accentColor: Color,
    showProgress: Boolean = false,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // The same interaction source feeds clickable and focusable, so a focus change from either one
    // reaches isFocused.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()

    // The scale animates between 1.0 and 1.08 over 150 ms. The State itself is passed to
    // applySeriesScale inside the graphicsLayer block, so it is read there and not during
    // composition.
    val scaleState = animateFloatAsState(if (isFocused) 1.08f else 1.0f, tween(150), label = "")
    // The glow goes from 0 to 1 on focus and is used as the border's alpha, so the border fades in
    // and out together with the scale.
    val glow by animateFloatAsState(if (isFocused) 1f else 0f, tween(150), label = "")

    // Watch progress from the saved resume position and duration
    val progress = if (!showProgress) 0f
        else {
            // These preferences are read during composition, so the progress is read again each
            // time this card recomposes with showProgress set.
            val prefs = LocalContext.current.getSharedPreferences("SuperTV_Prefs", Context.MODE_PRIVATE)
            val pos = prefs.getLong("resume_pos_default_${serie.cve}", 0L)
            val dur = prefs.getLong("duration_default_${serie.cve}", 0L)
            // For example, a position of 30000 with a duration of 120000 gives 0.25, which is a
            // bar a quarter of the card's width. A duration of 0 gives 0 and avoids a division by
            // zero.
            if (dur > 0) (pos.toFloat() / dur).coerceIn(0f, 1f) else 0f
        }

    // graphicsLayer comes before clip, so the scale applies to the clipped card and its border
    // together. indication is null, so a press shows no ripple, and focus is shown only by the
    // scale and the border.
    Box(
        modifier = modifier
            .width(115.dp)
            .height(170.dp)
            .graphicsLayer { applySeriesScale(scaleState, this) }
            .clip(RoundedCornerShape(8.dp))
            .background(Color(0xFF1A1A1A))
            .border(2.dp, Color.White.copy(alpha = glow), RoundedCornerShape(8.dp))
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .focusable(interactionSource = interactionSource)
    ) {
        // The poster fills the card with Crop, so images with other aspect ratios are cut to 115
        // by 170 dp. The Latin-American title is used as the content description.
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(serie.poster)
                .crossfade(true)
                .build(),
            contentDescription = serie.titulo_latino,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // Progress at or below 0.02 draws no bar. For example, 2000 of 120000 is about 0.017 and
        // is hidden.
        if (showProgress && progress > 0.02f) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth(progress)
                    .height(4.dp)
                    .background(Color.Red)
            )
        }
    }
}

// ===========================================================================
// 1. VISTA PRINCIPAL
// ===========================================================================
@OptIn(UnstableApi::class)
@Composable
fun SeriesScreen(
    apiUrl: String,
    isAdultCategory: Boolean = false,
    onSerieClick: (MovieItem) -> Unit,
    onBack: () -> Unit
) {
    // The context is captured once here because it is needed outside composition, for the
    // ExoPlayer, the preferences read and the image requests.
    val context = LocalContext.current
    // Orientation chooses the whole layout: portrait shows the phone column, and landscape shows
    // the TV view with trailers. Portrait also stops the trailer effect below.
    val isPortrait = LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT
    // In portrait this colour reaches the rows as a Long through Color.value.toLong(), and
    // Color(toULong()) rebuilds the same packed value on the other side.
    val activeColor = Color(0xFF00E5FF)
    val scope = rememberCoroutineScope()
    
    // The categories are kept both as a delegated var and as a State object, so seriesCategoryRows
    // and CategoryAnimatedContent can read the current list when they run.
    val categoriesState = remember { mutableStateOf<List<MovieCategory>>(emptyList()) }
    var categories by categoriesState
    var isLoading by remember { mutableStateOf(true) }
    
    // The focused series drives the backdrop, the info block and the trailer effect. The State
    // object is passed to CategoryAnimatedContent so that the rows can set it.
    val focusedSerieState = remember { mutableStateOf<MovieItem?>(null) }
    var focusedSerie by focusedSerieState
    var trailerUrl by remember { mutableStateOf<String?>(null) }
    var isPlayingTrailer by remember { mutableStateOf(false) }
    // The index into categories of the category shown as the active TV row. It is the target state
    // of the AnimatedContent below and is changed by vertical drags.
    val loadedCatState = remember { mutableIntStateOf(0) }
    var loadedCat by loadedCatState

    // PLAYER DE TRÁILER ANDROID TV
    val trailerPlayer = remember {
        // The player is built once for each composition of the screen. REPEAT_MODE_ALL loops the
        // trailer for as long as the series stays focused.
        ExoPlayer.Builder(context).build().apply {
            repeatMode = Player.REPEAT_MODE_ALL
            volume = 1f
        }
    }
    
    // The dispose step releases the player when the screen leaves composition. After that, this
    // instance must not be used.
    DisposableEffect(Unit) { disposeSeriesPlayer(trailerPlayer, this) }

    // LÓGICA DE AUTO-REPRODUCCIÓN DE TRÁILER (TV ONLY)
    LaunchedEffect(focusedSerie, isPortrait) {
        // Any trailer that is playing is stopped and cleared first, so moving to another series,
        // or turning to portrait, ends the old trailer at once.
        isPlayingTrailer = false
        trailerUrl = null
        trailerPlayer.stop()
        trailerPlayer.clearMediaItems()
        
        if (isPortrait) return@LaunchedEffect
        
        // A change of focusedSerie restarts this effect and cancels the coroutine that is waiting.
        // Only a series that keeps focus for the whole 2500 ms wait leads to a trailer request.
        val item = focusedSerie ?: return@LaunchedEffect
        if (item.tmdb_id.isNullOrEmpty()) return@LaunchedEffect
        
        // Esperamos 2.5 segundos antes de pedir el tráiler
        delay(2500)
        
        // Typed String? so that the trailer server's version below answers, not the TMDB one.
        val resolved = fetchTrailerUrlFromApiSeries(item.tmdb_id as String?)
        
        // Si el usuario ya cambió de serie, abortamos
        if (resolved.isNullOrEmpty() || focusedSerie != item) return@LaunchedEffect
        
        // The address that is played is the redirect Location or the JSON url from the trailer
        // server, and it is handed to ExoPlayer as a URI.
        trailerUrl = resolved
        trailerPlayer.setMediaItem(MediaItem.fromUri(Uri.parse(resolved)))
        trailerPlayer.prepare()
        trailerPlayer.playWhenReady = true
        // Setting this flag fades in the AnimatedVisibility layer that holds the PlayerView, over
        // the dimmed backdrop.
        isPlayingTrailer = true
    }

    // These maps are keyed by category cve. Because they are remembered here and not in the rows,
    // they outlive each row's own composition.
    val catTotals = remember { mutableStateMapOf<String, Int>() }
    val catFocusIdx = remember { mutableStateMapOf<String, Int>() }
    val catPageCache = remember { mutableStateMapOf<String, Int>() }
    val catTotalCache = remember { mutableStateMapOf<String, Int>() }
    // It is set to true just before a drag changes loadedCat, and it is handed to
    // CategoryAnimatedContent.
    val categoryTransitionInit = remember { mutableStateOf(false) }

    // On TV this requester is asked for focus once loading finishes. ActiveCategoryRow attaches
    // such a requester only to the first poster of the first category.
    val firstCatFocusRequester = remember { FocusRequester() }
    // It is attached to the TV back button, so that button can be given focus by request.
    val backButtonFocusRequester = remember { FocusRequester() }
    // This records whether the first automatic focus request succeeded, and it is passed to
    // CategoryAnimatedContent as a State.
    val autoFocusedFirstState = remember { mutableStateOf(false) }
    var autoFocusedFirst by autoFocusedFirstState
    // The pages loaded so far of each category, by cve, shared by its rows as they come and go.
    val catSeries = remember { mutableStateMapOf<String, List<MovieItem>>() }

    // CARGA DE DATOS INICIAL
    LaunchedEffect(apiUrl) {
        // A failure anywhere in this block is printed and leaves categories as they were, but the
        // finally block still ends the loading state.
        try {
            // The continue-watching entries are stored in this preferences file, one JSON
            // MovieItem per "movie_" key, with a "type_" and a "time_" entry for each cve.
            val prefs = context.getSharedPreferences("CW_Movies_default", android.content.Context.MODE_PRIVATE)
            val allEntries = prefs.all
            val cwItems = mutableListOf<MovieItem>()
            val gson = Gson()
            
            // Keys that are not "movie_" strings, and any JSON that fails to parse, become null
            // and are dropped by mapNotNull.
            val rawList = allEntries.mapNotNull { (key, value) ->
                if (key.startsWith("movie_") && value is String) {
                    try {
                        val item = gson.fromJson(value, MovieItem::class.java)
                        val type = prefs.getString("type_${item.cve}", "")
                        // Only entries whose stored type is "serie" are kept, and a missing type
                        // reads as "", so it is dropped too.
                        if (type == "serie") {
                            val time = prefs.getLong("time_${item.cve}", 0L)
                            // A missing time reads as 0, which sorts such an item last.
                            item to time
                        } else null
                    } catch (e: Exception) { null }
                } else null
            }
            // The sort is descending by time, so the most recent comes first. For example, times
            // 300, 100 and 200 give the order 300, 200, 100.
            rawList.sortedByDescending { it.second }.forEach { (item, _) -> cwItems.add(item) }
            
            // The page parameter is appended with the right separator. For example,
            // ".../series.php" becomes ".../series.php?pagina=1", and ".../series.php?cat=3"
            // becomes ".../series.php?cat=3&pagina=1".
            val separator = if (apiUrl.contains("?")) "&" else "?"
            val finalUrl = "${apiUrl}${separator}pagina=1"
            val response = RetrofitClient.api.getMoviesFromUrl(finalUrl)
            
            val newList = mutableListOf<MovieCategory>()
            // The continue-watching row is added only when there are saved series and the screen
            // is not for adult categories. When added, it is always first.
            if (!isAdultCategory && cwItems.isNotEmpty()) {
                // The cve "cw_virtual_series" is the value that the rows compare against to treat
                // this category as continue-watching, and its total is the number of saved items.
                newList.add(MovieCategory("cw_virtual_series", "Continuar viendo", cwItems.size, cwItems))
            }
            newList.addAll(response.categorias)
            // Assigning here writes categoriesState, so both layouts recompose with the new list.
            categories = newList
            
            // Seleccionar el primer item para los fondos
            if (categories.isNotEmpty() && categories[0].contenido.isNotEmpty()) {
                // The first series of the first category becomes the backdrop and info. If that
                // category is empty, focusedSerie stays null.
                focusedSerie = categories[0].contenido[0]
                // Totals are cached only inside this branch, and only totals above 0, so an empty
                // first category leaves catTotalCache empty.
                categories.forEach { if (it.total > 0) catTotalCache[it.cve] = it.total }
            }
        } catch (e: Exception) { e.printStackTrace() } 
        finally { 
            // The loading state ends whether the request succeeded or failed, so an error leaves
            // the screen empty and not stuck on the spinner.
            isLoading = false 
            // Pedir foco inmediato a la primera categoría en TV
            if (!isPortrait) scope.launch {
                try {
                    firstCatFocusRequester.requestFocus()
                    autoFocusedFirst = true
                } catch (e: Exception) {}
            }
        }
    }

    // The system back action goes through invokeSeriesOnBack, which only calls onBack.
    BackHandler { invokeSeriesOnBack(onBack) }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.TopStart) {
        
        // The spinner covers the whole first load. Neither layout is composed until isLoading is
        // false.
        if (isLoading) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = activeColor)
        } else {
            if (isPortrait) {
                // --- MÓVIL PORTRAIT ---
                Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Row(modifier = Modifier.fillMaxWidth().padding(start = 20.dp, top = 30.dp, end = 20.dp, bottom = 10.dp).zIndex(10f), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // On the phone, the arrow button calls onBack directly. It has no
                            // content description.
                            IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, contentDescription = null) }
                            Text(text = "Series", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                        }
                        Image(
                            painter = painterResource(id = R.drawable.logo_horizontal),
                            contentDescription = "Logo",
                            modifier = Modifier.height(35.dp),
                            contentScale = ContentScale.Fit
                        )
                    }
                    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 80.dp)) {
                        // Each category becomes one lazily composed MobileCategoryRowSeries row,
                        // which shares the page and total caches held above.
                        seriesCategoryRows(categoriesState, apiUrl, activeColor.value.toLong(), catSeries, catPageCache, catTotalCache, onSerieClick, this)
                    }
                }
            } else {
                // --- TV LANDSCAPE (FONDO A PANTALLA COMPLETA + INFO ESQUINA INFERIOR) ---
                
                // HEADER TV PARA EL BOTÓN ATRÁS
                Box(modifier = Modifier.align(Alignment.TopStart).padding(start = 40.dp, top = 30.dp).zIndex(10f)) {
                    // The TV back control is a clickable, focusable Row and not an IconButton, so
                    // a D-pad can reach it and the requester above can focus it.
                    Row(
                        modifier = Modifier.clip(RoundedCornerShape(8.dp))
                            .clickable { invokeSeriesAction(onBack) }
                            .focusable()
                            .focusRequester(backButtonFocusRequester)
                            .padding(8.dp), 
                        verticalAlignment = Alignment.CenterVertically
                    ) { 
                        Icon(Icons.Default.ArrowBack, contentDescription = "Volver", tint = Color.White)
                        Spacer(modifier = Modifier.width(8.dp))
                        Text("Volver", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    }
                }

                // The backdrop uses the series' fondo image. When that is null or empty it uses
                // the poster, cross-fades over 500 ms, and is drawn at 0.45 alpha under the
                // gradients.
                Box(modifier = Modifier.fillMaxSize()) {
                    // CAPA 0: IMAGEN DE FONDO (FONDO O POSTER)
                    AsyncImage(
                        model = ImageRequest.Builder(context).data(focusedSerie?.fondo?.takeIf { it.isNotEmpty() } ?: focusedSerie?.poster).crossfade(500).build(),
                        contentDescription = null, 
                        modifier = Modifier.fillMaxSize(), 
                        contentScale = ContentScale.Crop, 
                        alpha = 0.45f
                    )

                    // CAPA 1: VIDEO DE TRÁILER
                    AnimatedVisibility(
                        visible = isPlayingTrailer, 
                        modifier = Modifier.fillMaxSize(), 
                        enter = fadeIn(tween(1000)), 
                        exit = fadeOut(tween(500))
                    ) {
                        // The factory runs once, so one PlayerView is bound to the shared
                        // trailerPlayer. It is removed when AnimatedVisibility hides this layer.
                        AndroidView(factory = { createSeriesPlayerView(trailerPlayer, it) }, modifier = Modifier.fillMaxSize())
                    }
                }

                // CAPA 2: DEGRADADO VERTICAL (PARA LEER TEXTO INFERIOR)
                Box(
                    modifier = Modifier.fillMaxSize().background(
                        Brush.verticalGradient(
                            colorStops = arrayOf(
                                0.0f to Color.Transparent,
                                0.5f to Color.Transparent,
                                0.7f to Color.Black.copy(alpha = 0.85f),
                                1.0f to Color.Black
                            )
                        )
                    )
                )

                // CAPA 3: DEGRADADO HORIZONTAL (PARA LA IZQUIERDA)
                Box(
                    modifier = Modifier.fillMaxSize().background(
                        Brush.horizontalGradient(
                            colorStops = arrayOf(
                                0.0f to Color.Black.copy(alpha = 0.95f),
                                0.35f to Color.Black.copy(alpha = 0.75f),
                                0.7f to Color.Transparent,
                                1.0f to Color.Transparent
                            )
                        )
                    )
                )

                // LOGO (SUPERIOR DERECHA)
                Image(
                    painter = painterResource(id = R.drawable.logo_horizontal),
                    contentDescription = "Logo",
                    modifier = Modifier.align(Alignment.TopEnd).padding(top = 25.dp, end = 40.dp).height(45.dp),
                    contentScale = ContentScale.Fit
                )

                // Both children have weight 1, so the info block takes the top half of the screen
                // and the category rows take the bottom half.
                Column(modifier = Modifier.fillMaxSize()) {
                    // INFO DE LA SERIE (INFERIOR IZQUIERDA)
                    Column(
                        modifier = Modifier.fillMaxWidth().weight(1f).padding(start = 50.dp, top = 30.dp, end = 50.dp, bottom = 20.dp),
                        verticalArrangement = Arrangement.Bottom,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // If the series has a logo image it replaces the text title. Otherwise the
                        // title is shown on one line, cut with an ellipsis.
                        if (!focusedSerie?.logo.isNullOrEmpty()) {
                            AsyncImage(
                                model = focusedSerie?.logo,
                                contentDescription = focusedSerie?.titulo_latino,
                                modifier = Modifier.height(90.dp).widthIn(max = 350.dp).padding(bottom = 12.dp), 
                                alignment = Alignment.CenterStart,
                                contentScale = ContentScale.Fit
                            )
                        } else {
                            Text(
                                text = focusedSerie?.titulo_latino ?: "",
                                color = Color.White,
                                fontSize = 34.sp,
                                fontWeight = FontWeight.ExtraBold,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.padding(bottom = 12.dp)
                            )
                        }
                        
                        // The year, the duration, a classification badge and the rating sit on one
                        // line, and each missing value becomes an empty string, except the badge,
                        // which shows "NR".
                        Row(modifier = Modifier.padding(bottom = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(text = focusedSerie?.anio ?: "", color = activeColor, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                            Spacer(modifier = Modifier.width(15.dp))
                            Text(text = focusedSerie?.duracion ?: "", color = activeColor, fontSize = 15.sp)
                            Spacer(modifier = Modifier.width(15.dp))
                            Box(
                                modifier = Modifier.background(Color.White.copy(alpha = 0.2f), RoundedCornerShape(4.dp))
                                    .padding(horizontal = 8.dp, vertical = 4.dp)
                            ) {
                                Text(text = focusedSerie?.clasificacion ?: "NR", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                            }
                            Spacer(modifier = Modifier.width(15.dp))
                            val rating = focusedSerie?.rating
                            // A null rating or exactly "0.0" is shown as "N/A". Any other string
                            // is shown as it is.
                            val ratingVal = if (rating != null && rating != "0.0") rating else "N/A"
                            Text(text = "★ $ratingVal", color = Color(0xFFFFC107), fontSize = 15.sp, fontWeight = FontWeight.Bold)
                        }
                        
                        // minLines and maxLines are both 4, so the synopsis keeps the same height
                        // whatever its length, and the rows below do not move when focus changes
                        // series.
                        Text(
                            text = focusedSerie?.sinopsis ?: "Sin sinopsis disponible.", 
                            color = Color.White.copy(alpha = 0.85f), 
                            fontSize = 15.sp, 
                            lineHeight = 22.sp,
                            maxLines = 4, 
                            minLines = 4,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.fillMaxWidth(0.55f) 
                        )
                    }

                    // FILAS DE CATEGORÍAS FLOTANTES
                    val dragOffset = remember { mutableFloatStateOf(0f) }
                    // Only the net sign of the whole drag counts. Its distance does not matter,
                    // and the offset is reset when the drag ends.
                    Box(
                        modifier = Modifier.fillMaxWidth().weight(1f)
                            .graphicsLayer(clip = false)
                            .pointerInput(Unit) {
                                // Deslizar verticalmente cambia la categoría activa
                                detectVerticalDragGestures(
                                    onDragEnd = {
                                        val offset = dragOffset.floatValue
                                        if (offset < 0f && loadedCat < categories.lastIndex) {
                                            // A negative offset means the finger moved up, so the
                                            // next category becomes active. For example, an offset
                                            // of -120 with loadedCat at 2 and lastIndex at 5 moves
                                            // to 3, and at lastIndex nothing changes.
                                            categoryTransitionInit.value = true
                                            loadedCat++
                                        } else if (offset > 0f && loadedCat > 0) {
                                            // A positive offset moves to the previous category,
                                            // down to index 0. The transition flag is set before
                                            // the index changes, so CategoryAnimatedContent sees
                                            // it when it composes the new index.
                                            categoryTransitionInit.value = true
                                            loadedCat--
                                        }
                                        dragOffset.floatValue = 0f
                                    },
                                    onVerticalDrag = { _, dragAmount -> dragOffset.floatValue += dragAmount }
                                )
                            }
                    ) {
                        // The content is keyed by category index, and seriesTransitionSpec picks
                        // the slide direction by comparing old and new indices.
                        AnimatedContent(
                            targetState = loadedCat,
                            transitionSpec = { seriesTransitionSpec(this) },
                            label = "CategorySwapSeries"
                        ) { activeCatIdx ->
                            CategoryAnimatedContent(catFocusIdx, apiUrl, firstCatFocusRequester, activeColor, catSeries, catPageCache, catTotalCache, onSerieClick, categoriesState, autoFocusedFirstState, focusedSerieState, categoryTransitionInit, loadedCatState).invoke(this, activeCatIdx)
                        }
                    }
                }
            }
        }
    }
}

// ===========================================================================
// 8. ITEM DE PÓSTER
// ===========================================================================
@OptIn(UnstableApi::class)
@Composable
fun SeriesPosterItem(
    item: MovieItem, 
    isPortrait: Boolean, 
    catTitle: String, 
    onClick: () -> Unit, 
    onFocused: () -> Unit, 
    focusRequester: FocusRequester? = null
) {
    // The progress values start at 0 and are filled in by the effect below, so the first frame
    // draws no progress bar.
    val context = LocalContext.current
    val progressState = remember { mutableStateOf(0L) }
    val durationState = remember { mutableStateOf(0L) }
    
    // The effect is keyed on cve, so when the card is reused for another series it reads that
    // series' saved position and duration again.
    LaunchedEffect(item.cve) {
        val prefs = context.getSharedPreferences("SuperTV_Prefs", android.content.Context.MODE_PRIVATE)
        progressState.value = prefs.getLong("resume_pos_default_${item.cve}", 0L)
        durationState.value = prefs.getLong("duration_default_${item.cve}", 0L)
    }
    
    // Focus is tracked by onFocusChanged on the landscape modifier. In portrait it stays false.
    var isFocused by remember { mutableStateOf(false) }

    // In portrait the card is a plain clickable, 120 by 180 dp, with no focus handling or long
    // press.
    val finalModifier = if (isPortrait) {
        Modifier.width(120.dp).height(180.dp).clip(RoundedCornerShape(8.dp)).background(Color(0xFF1E1E1E)).clickable { onClick() }
    } else {
        val borderColor = Color(0xFF00d4ff)
        val cardBg = Color(0xFF2D2D2D)
        // The landscape card is 135 by 165 dp. onFocusChanged comes before clip and the click
        // handlers, so it observes focus from the focus targets that follow it.
        Modifier.width(135.dp)
            .height(165.dp)
            .onFocusChanged { state -> 
                isFocused = state.isFocused
                // onFocused is called only when focus is gained, not when it is lost.
                if (state.isFocused) onFocused() 
            }
            .clip(RoundedCornerShape(8.dp))
            .background(cardBg)
            .combinedClickable(
                onLongClick = { val metadata = item.copy(categoryTitle = catTitle); actuallyTriggerLongClickSearch(metadata) }, 
                onClick = { onClick() }
            )
            .let { baseModifier -> if (focusRequester != null) baseModifier.focusRequester(focusRequester).focusable() else baseModifier }
            .border(if (isFocused) 3.dp else 0.dp, if (isFocused) borderColor else Color.Transparent, RoundedCornerShape(8.dp))
    }
    
    Box(modifier = finalModifier) {
        // In landscape the image covers only the top 110 dp, which leaves the black strip below
        // for the title and badges.
        Image(
            painter = rememberAsyncImagePainter(ImageRequest.Builder(context).data(item.poster).crossfade(true).build()),
            contentDescription = null, 
            modifier = if (isPortrait) Modifier.fillMaxSize()
                       else Modifier.fillMaxWidth().height(110.dp).align(Alignment.TopCenter), 
            contentScale = ContentScale.Crop
        )
        
        // The gradient darkens only the lower half, because the first two of its four stops are
        // transparent.
        Box(modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, Color.Transparent, Color.Black.copy(alpha = 0.85f), Color.Black))))
        // A solid black strip, 55 dp high, sits under the text so the title stays readable over
        // any poster.
        Box(modifier = Modifier.fillMaxWidth().height(55.dp).align(Alignment.BottomCenter).background(Color.Black))

        // The title and badges are drawn only in landscape. Portrait cards show just the image
        // and, at most, the progress bar.
        if (!isPortrait) {
            Column(
                modifier = Modifier.align(Alignment.BottomCenter).padding(start = 4.dp, end = 4.dp, top = 2.dp), 
                verticalArrangement = Arrangement.Bottom, 
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The title always takes two lines, so cards with short and long titles keep the
                // same layout.
                Text(
                    text = item.titulo_latino, 
                    color = Color.White, 
                    fontSize = 9.sp, 
                    fontWeight = FontWeight.Normal, 
                    maxLines = 2, 
                    minLines = 2, 
                    textAlign = TextAlign.Center, 
                    overflow = TextOverflow.Ellipsis, 
                    lineHeight = 10.sp
                )
                Row(
                    modifier = Modifier.padding(top = 2.dp, bottom = 0.dp).fillMaxWidth(), 
                    verticalAlignment = Alignment.CenterVertically, 
                    horizontalArrangement = Arrangement.Center
                ) {
                    Text(text = item.anio, color = Color(0xFF9E9E9E), fontSize = 8.sp, maxLines = 1, fontWeight = FontWeight.Bold)
                    // The classification badge appears only when the value is not null or empty.
                    // The "HD" badge after it is drawn on every landscape card.
                    if (item.clasificacion?.isNotEmpty() == true) {
                        Spacer(modifier = Modifier.width(6.dp))
                        Box(modifier = Modifier.background(Color(0xFF424242), RoundedCornerShape(3.dp)), contentAlignment = Alignment.Center) {
                            Text(text = item.clasificacion, color = Color.White, fontSize = 7.sp, modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp), lineHeight = 7.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                    Spacer(modifier = Modifier.width(6.dp))
                    Box(modifier = Modifier.background(Color.White, RoundedCornerShape(3.dp)), contentAlignment = Alignment.Center) {
                        Text(text = "HD", color = Color.Black, fontSize = 7.sp, modifier = Modifier.padding(horizontal = 3.dp, vertical = 2.dp), lineHeight = 7.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }

        val progressValue = progressState.value
        val durationValue = durationState.value
        // The bar is drawn only in portrait, and only when the saved position is above 10000 and
        // the duration is above 0. For example, 60000 of 240000 draws a bar at 0.25.
        if (isPortrait && progressValue > 10000L && durationValue > 0L) {
            // The bar is cyan while the card is focused and white otherwise, over a transparent
            // track.
            val progressColor = if (isFocused) Color(0xFF00d4ff) else Color.White
            LinearProgressIndicator(
                progress = { (progressValue.toFloat() / durationValue.toFloat()).coerceIn(0f, 1f) }, 
                modifier = Modifier.fillMaxWidth().height(3.dp).align(Alignment.BottomCenter), 
                color = progressColor, 
                trackColor = Color.Transparent
            )
        }
    }
}

// ===========================================================================
// 9. COMPOSABLES AUXILIARES
// ===========================================================================

@Composable
fun CategoryPeekRow(category: MovieCategory, catTotals: Map<String, Int>, currentIdx: Int) {
    // This row keeps its own scroll state, which is reset by the effect below.
    val listState = rememberLazyListState()
    // A total from catTotals takes the place of the category's own total when one is present.
    val deviceTotal = catTotals[category.cve] ?: category.total
    
    // When a positive total differs from the count of items laid out, the row jumps back to its
    // first item. A total of 0 never resets it.
    LaunchedEffect(deviceTotal) { 
        if (deviceTotal > 0 && listState.layoutInfo.totalItemsCount != deviceTotal) { 
            listState.scrollToItem(0) 
        } 
    }
    
    Column {
        val titleColor = Color(0xFF00d4ff).copy(alpha = 0.8f)
        Text(
            text = category.nombre.uppercase(), 
            color = titleColor, 
            fontSize = 13.sp,
            letterSpacing = 1.sp, 
            fontWeight = FontWeight.Bold, 
            modifier = Modifier.padding(start = 2.dp, bottom = 4.dp)
        )
        
        LazyRow(
            state = listState, 
            contentPadding = PaddingValues(vertical = 40.dp), 
            horizontalArrangement = Arrangement.spacedBy(10.dp), 
            modifier = Modifier.fillMaxWidth()
        ) {
            // These posters have empty click and focus callbacks, so the peek row is only for
            // display.
            itemsIndexed(category.contenido) { _, item -> 
                SeriesPosterItem(
                    item = item, 
                    isPortrait = false, 
                    catTitle = category.nombre, 
                    onClick = {}, 
                    onFocused = {} 
                ) 
            }
        }
    }
}

/**
 * Adds one item to a LazyColumn for each category: a title in the accent colour over a horizontal
 * row of portrait posters that open the series when clicked.
 */
private fun LazyListScope.peekRowItems(
    categories: List<MovieCategory>,
    activeColor: Color,
    onSerieClick: (MovieItem) -> Unit
) {
    items(categories) { category ->
        Column(modifier = Modifier.padding(top = 12.dp)) {
            Text(
                text = category.nombre,
                color = activeColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = 16.dp, bottom = 6.dp)
            )
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                items(category.contenido) { item ->
                    SeriesPosterItem(
                        item = item,
                        isPortrait = true,
                        catTitle = category.nombre,
                        onClick = { onSerieClick(item) },
                        onFocused = {}
                    )
                }
            }
        }
    }
}

/**
 * A TV row that follows an outside focus index. It scrolls so that the poster after the focused
 * one comes into view, and it reports clicks and focus as cve and index.
 */
@Composable
fun ActiveCategoryRow(
    category: MovieCategory, 
    focusIdx: Int, 
    visibleCount: Int, 
    onItemClick: (String, Int) -> Unit, 
    onItemFocused: (String, Int) -> Unit, 
    firstCatFocusRequester: FocusRequester? = null, 
    isFirstCategory: Boolean = false
) {
    val listState = rememberLazyListState()
    val isCWRow = category.cve == "cw_virtual_series"
    
    // The effect runs again when the focus index or the category changes.
    LaunchedEffect(focusIdx, category.cve) { 
        // A focus index past the end of contenido does nothing, which covers a stale index after
        // the category changes.
        if (focusIdx < category.contenido.size) {
            // Other rows scroll to the poster after the focused one, and the continue-watching row
            // scrolls to the focused poster itself. For example, a focusIdx of 3 scrolls to 4.
            val scrollIdx = if (isCWRow) focusIdx else (focusIdx + 1).coerceAtLeast(0)
            // For the last poster of another row, focusIdx + 1 is outside the indices, so no
            // scroll happens. Failures from the animated scroll, including its cancellation, are
            // swallowed.
            if (scrollIdx in category.contenido.indices) { try { listState.animateScrollToItem(scrollIdx) } catch (e: Exception) {} }
        } 
    }
    
    Column {
        val activeColor = Color(0xFF00d4ff)
        Text(
            text = category.nombre.uppercase(), 
            color = activeColor, 
            fontSize = 15.sp,
            letterSpacing = 1.sp, 
            fontWeight = FontWeight.Bold, 
            modifier = Modifier.padding(start = 24.dp, bottom = 8.dp)
        )
        
        // The start padding is 14 dp, which is 24 less 10.
        LazyRow(
            state = listState, 
            contentPadding = PaddingValues(start = (24 - 10).dp, end = 24.dp, top = 15.dp, bottom = 15.dp), 
            horizontalArrangement = Arrangement.spacedBy(10.dp), 
            modifier = Modifier.fillMaxWidth()
        ) {
            // Each poster passes its own cve and index to both callbacks, so the caller can tell
            // apart the same series appearing in two rows.
            itemsIndexed(category.contenido) { index, item -> 
                SeriesPosterItem(
                    item = item, 
                    isPortrait = false, 
                    catTitle = category.nombre, 
                    onClick = { onItemClick(item.cve, index) }, 
                    onFocused = { onItemFocused(item.cve, index) }, 
                    focusRequester = if (isFirstCategory && index == 0) firstCatFocusRequester else null
                ) 
            }
        }
    }
}

/**
 * A higher target index slides the new row up from a fifth of its height below and the old one out
 * upward, and a lower index does the reverse. For example, at a height of 500 the offset is 100.
 * The fade-out lasts 800 ms against the 1000 ms slide, so the old row is gone before the slide
 * ends.
 */
fun seriesTransitionSpec(scope: AnimatedContentTransitionScope<Int>) = slideInVertically(
    animationSpec = tween(durationMillis = 1000)
) { height -> 
    if (scope.targetState > scope.initialState) height / 5 else -height / 5 
} + fadeIn(animationSpec = tween(1000)) togetherWith slideOutVertically(
    animationSpec = tween(durationMillis = 1000)
) { height -> 
    if (scope.targetState > scope.initialState) -height / 5 else height / 5 
} + fadeOut(animationSpec = tween(800))

// ===========================================================================
// 11. MOTOR DE FETCH TMDB
// ===========================================================================
@JvmName("fetchTrailerUrlFromTmdbSeries")
suspend fun fetchTrailerUrlFromApiSeries(tmdbId: String): String? = withContext(Dispatchers.IO) {
    // Asks TMDB for a series' videos, first in Spanish and then in English, and returns a YouTube
    // watch address for the first suitable one, or null.
    return@withContext try {
        val token = "YOUR_TMDB_API_TOKEN"
        
        // Intentar buscar trailers en ES (Español)
        var url = URL("https://api.themoviedb.org/3/tv/$tmdbId/videos?language=es-ES")
        // Each language gets a new connection with a bearer Authorization header.
        var conn = url.openConnection() as HttpURLConnection
        conn.setRequestProperty("Authorization", "Bearer $token")
        
        // Any status other than 200 skips the Spanish result and moves on to the English request.
        if (conn.responseCode == 200) {
            val res = conn.inputStream.bufferedReader().readText()
            val list = Gson().fromJson(res, TmdbVideoResponse::class.java).results ?: emptyList()
            
            // For the Spanish list a Trailer is preferred, and a Teaser is accepted when no
            // Trailer is found. Only videos whose site is YouTube count.
            var video = list.find { it.site == "YouTube" && it.type == "Trailer" } 
                ?: list.find { it.site == "YouTube" && it.type == "Teaser" }
            
            // The video key is placed into a YouTube watch address, which is the form the caller
            // receives.
            if (video != null) return@withContext "https://www.youtube.com/watch?v=${video.key}"
        }
        
        // Fallback a ingles (English) si no hay español
        url = URL("https://api.themoviedb.org/3/tv/$tmdbId/videos?language=en-US")
        // The English request is made only when the Spanish one found no usable video.
        conn = url.openConnection() as HttpURLConnection
        conn.setRequestProperty("Authorization", "Bearer $token")
        
        if (conn.responseCode == 200) {
            val res = conn.inputStream.bufferedReader().readText()
            val list = Gson().fromJson(res, TmdbVideoResponse::class.java).results ?: emptyList()
            // The English fallback accepts only a Trailer, not a Teaser.
            val video = list.find { it.site == "YouTube" && it.type == "Trailer" }
            if (video != null) return@withContext "https://www.youtube.com/watch?v=${video.key}"
        }
        
        null
    } catch (e: Exception) {
        // Any network or parse exception ends the lookup with null, the same as finding no video.
        null
    }
}

/**
 * Asks the trailer server for a trailer by TMDB id, waiting while the server reports it is still
 * preparing one. It returns a redirect Location or a JSON url, or null on every other outcome.
 */
private suspend fun fetchTrailerUrlFromApiSeries(idTmdb: String?): String? = withContext(Dispatchers.IO) {
    // A null or empty id returns null at once, without a request.
    if (idTmdb == null || idTmdb.isEmpty()) return@withContext null
    val playerTitleBar = "http://api.example/v1/trailers.php?id=$idTmdb&type=tv"
    // rawResponse counts the attempts made so far and stops the loop after 15.
    var rawResponse = 0
    // Poll while the server is still preparing the trailer, at most 15 attempts.
    while (rawResponse < 15) {
        try {
            // Each attempt opens a new connection, 8 s to connect and 25 s to read.
            val connection = java.net.URL(playerTitleBar).openConnection() as java.net.HttpURLConnection
            connection.requestMethod = "GET"
            // Redirects are not followed, so the Location header itself can be returned as the
            // trailer address.
            connection.instanceFollowRedirects = false
            connection.connectTimeout = 8000
            connection.readTimeout = 25000
            val responseCode = connection.responseCode
            // A 301, 302 or 303 returns its Location, and an empty or missing header gives null.
            if (responseCode in listOf(301, 302, 303)) {
                val location = connection.getHeaderField("Location")
                return@withContext location?.ifEmpty { null }
            }
            // Any other status besides 200 ends the lookup with null, without trying again.
            if (responseCode != 200) return@withContext null
            // use closes the reader after the body is read.
            val responseText = connection.inputStream.bufferedReader().use { it.readText() }
            val json = JSONObject(responseText)
            val status = json.optString("status", "")
            when {
                // The "descargando" status waits 3000 ms before trying again. With 15 attempts
                // this adds up to at most 45 s of waiting, plus the time the requests take.
                status == "descargando" -> { kotlinx.coroutines.delay(3000); rawResponse++ }
                status == "error" -> return@withContext null
                // A JSON url is returned as it is. A body with neither a known status nor a url
                // gives null.
                json.has("url") -> return@withContext json.optString("url")
                else -> return@withContext null
            }
        } catch (e: Exception) {
            // Any exception, including bad JSON, ends the polling with null.
            return@withContext null
        }
    }
    // This is reached only when all 15 attempts reported that the trailer was still being
    // prepared.
    return@withContext null
}

/**
 * These small accessors read and write the Compose state objects that loadMoreSeries and the row
 * helpers are given.
 */
private fun getFocusedIndex(state: MutableIntState): Int = state.intValue

private fun setFocusedIndex(state: MutableIntState, i: Int) {
    state.intValue = i
}

private fun getLoadingMore(state: MutableState<Boolean>): Boolean = state.value

fun setLoadingMore(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun getNoMorePages(state: MutableState<Boolean>): Boolean = state.value

fun setNoMorePages(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun getPageCount(state: MutableIntState): Int = state.intValue

fun setPageCount(state: MutableIntState, i: Int) {
    state.intValue = i
}

// Requests the next page unless a load is already running or the end was reached
fun loadMoreSeries(
    noMore: Boolean,
    scope: CoroutineScope,
    noMorePages: MutableState<Boolean>,
    isLoadingMore: MutableState<Boolean>,
    lastLoadedPage: MutableIntState,
    sourceId: String,
    category: MovieCategory,
    cache: MutableMap<String, List<MovieItem>>,
    pageCache: MutableMap<String, Int>,
    metaCache: MutableMap<String, Int>,
    serieList: MutableState<List<MovieItem>>,
    pageCount: MutableIntState
): Any {
    // At its call site noMore is isCwCategory, so the continue-watching row marks itself as
    // finished and never requests a page.
    if (noMore) {
        setNoMorePages(noMorePages, true)
    } else if (!getLoadingMore(isLoadingMore) && !getNoMorePages(noMorePages)) {
        // The flag is set before the launch, so a second call in the same frame sees it and is
        // dropped. Nothing in this function clears it again.
        setLoadingMore(isLoadingMore, true)
        // The next page is the last loaded one plus one. For example, with page 3 loaded it asks
        // for 4.
        val nextPage = getLastLoadedPage(lastLoadedPage) + 1
        // The load runs on the IO dispatcher in the row's scope. The list, the caches, both page
        // states and both flags are handed to CategoryLoadMoreAction.
        scope.launch(Dispatchers.IO) {
            CategoryLoadMoreAction(
                sourceId, nextPage, category, cache, pageCache, metaCache,
                serieList, lastLoadedPage, pageCount, noMorePages, isLoadingMore
            ).invoke()
        }
    }
    return Unit
}

// True once the last visible item is within four items of the end of the list
fun isSeriesCategoryListNearEnd(state: LazyListState, serieList: MutableState<List<MovieItem>>): Boolean {
    // The last visible item can be the loading spinner, whose index equals the list size, and that
    // also counts as near the end.
    val info = state.layoutInfo.visibleItemsInfo.lastOrNull()
    // For example, with 20 series, a last visible index of 16 gives true and 15 gives false. When
    // nothing is laid out, the result is false.
    return info != null && info.index >= getSerieList(serieList).size - 4
}

/**
 * Adds one SeriesRowItem to the row for each loaded series, then adds a progress indicator while a
 * page is loading.
 */
fun seriesListContent(
    serieList: MutableState<List<MovieItem>>,
    focusRequesters: SnapshotStateMap<Int, FocusRequester>,
    focusedSerie: MovieItem?,
    accentColor: Long,
    isCwCategory: Boolean,
    isFirstEver: Boolean,
    firstRequester: FocusRequester,
    onNavigateUp: () -> Boolean,
    onNavigateDown: () -> Boolean,
    onSerieFocused: (MovieItem, Int) -> Unit,
    loadMore: () -> Unit,
    onSerieClick: (MovieItem) -> Unit,
    focusedIndex: MutableIntState,
    isLoadingMore: MutableState<Boolean>,
    lazyRow: LazyListScope
): Any {
    // The list is read once, so every item in this pass sees the same snapshot of the list.
    val seriesList = getSerieList(serieList)
    // Keys are the series cve, so each item keeps its state when pages are appended. LazyRow
    // rejects duplicate keys, so cve values must be unique within the list.
    lazyRow.itemsIndexed(seriesList, key = ::seriesItemKey) { index, serie ->
        SeriesRowItem(
            index, serie, seriesList, focusRequesters, focusedSerie, Color(accentColor.toULong()), isCwCategory, isFirstEver,
            firstRequester, onNavigateUp, onNavigateDown, onSerieFocused, loadMore,
            onSerieClick, focusedIndex, serieList
        )
    }
    // The spinner item has no key and is added only while isLoadingMore is true.
    if (getLoadingMore(isLoadingMore)) {
        lazyRow.item {
            CircularProgressIndicator(color = Color(accentColor.toULong()))
        }
    }
    return Unit
}

/**
 * The index is ignored. This two-argument form matches the key parameter of itemsIndexed.
 */
fun seriesItemKey(index: Int, serie: MovieItem): Any {
    return serie.cve
}

/**
 * These accessors wrap a MutableLongState in the same get and set form as the ones above.
 */
fun getLastResetUnderLimitTime(state: MutableLongState): Long = state.longValue

fun setLastResetUnderLimitTime(state: MutableLongState, l: Long) {
    state.longValue = l
}

/**
 * The list accessors let helpers outside a composable read and replace a row's series list through
 * its State.
 */
fun getSerieList(state: MutableState<List<MovieItem>>): List<MovieItem> = state.value

fun setSerieList(state: MutableState<List<MovieItem>>, list: List<MovieItem>) {
    state.value = list
}

fun getLastLoadedPage(state: MutableIntState): Int = state.intValue

fun setLastLoadedPage(state: MutableIntState, i: Int) {
    state.intValue = i
}

@Composable
fun CategoryPeekRowSeries(category: MovieCategory, cache: Map<String, List<MovieItem>>) {
    // A cached list of loaded pages is shown first, falling back to the category's first page.
    val list = cache[category.cve] ?: category.contenido
    val isContinueWatching = category.cve == "cw_virtual_series"
    // The whole peek row is drawn at 0.55 alpha, so it reads as a dimmed preview next to the
    // active row.
    Column(modifier = Modifier.graphicsLayer(alpha = 0.55f)) {
        Text(
            text = category.nombre,
            modifier = Modifier.padding(start = 50.dp, top = 6.dp, bottom = 12.dp),
            color = Color.Gray,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold
        )
        // Scrolling is turned off, so the peek row always shows its first items.
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(start = 50.dp, end = 50.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            userScrollEnabled = false
        ) {
            seriesCategoriesContent(list, isContinueWatching, this)
        }
    }
}

fun seriesCategoriesContent(list: List<MovieItem>, isContinueWatching: Boolean, lazyRow: LazyListScope): Any {
    // toList takes a copy, so the items in this pass do not change if the source list is mutated
    // while they compose.
    val peekList = list.toList()
    lazyRow.itemsIndexed(peekList) { index, serie ->
        SeriesPeekItem(index, serie, isContinueWatching)
    }
    return Unit
}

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
    // This scope is remembered for the lifetime of the row's composition.
    val coroutineScope = rememberCoroutineScope()

    // As in the TV row, the cached list takes priority, so a phone row that scrolls back into the
    // column shows all its loaded pages.
    val seriesListState = remember { mutableStateOf(categorySeriesCache[category.cve] ?: category.contenido) }
    var seriesList by seriesListState
    // The page comes from the cache first and defaults to 1, so the first request from this row
    // asks for the cached page plus one.
    var currentPage by remember { mutableIntStateOf(categoryPageCache[category.cve] ?: 1) }
    var totalReal by remember { mutableIntStateOf(categoryTotalCache[category.cve] ?: category.total) }
    val isFetchingMoreState = remember { mutableStateOf(false) }
    var isFetchingMore by isFetchingMoreState
    // Set when a page does not contain this category or returns it empty. After that, this
    // instance makes no more requests.
    var hasReachedEnd by remember { mutableStateOf(false) }

    // 🚀 Seguro del CW: Evita que el lector pida infinito a la API para esta categoría
    val isCwCategory = category.cve == "cw_virtual_series"

    val listState = rememberLazyListState()
    val shouldLoadMore = remember {
        // The derived value is true once the last visible index reaches the list size minus 3.
        // With nothing laid out the index counts as 0, so a list of 3 or fewer items reads as near
        // its end at once.
        derivedStateOf {
            val layoutInfo = listState.layoutInfo
            val totalItemsCount = seriesList.size
            val lastVisibleItemIndex = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            lastVisibleItemIndex >= totalItemsCount - 3
        }
    }

    LaunchedEffect(shouldLoadMore.value) {
        // Requests are skipped for the continue-watching row, while a fetch runs, and after the
        // end was reached.
        if (shouldLoadMore.value && !isCwCategory && !isFetchingMore && !hasReachedEnd) {
            isFetchingMore = true
            val nextPage = currentPage + 1
            // The separator rule is the same as for the first load. For example, a plain URL gets
            // "?pagina=4" and one that already has a query string gets "&pagina=4".
            val separator = if (apiUrl.contains("?")) "&" else "?"
            val nextUrl = "$apiUrl${separator}pagina=$nextPage"
            try {
                val response = RetrofitClient.api.getMoviesFromUrl(nextUrl)
                // The response can carry several categories, and only the one with this row's cve
                // is used. The rest of that page is ignored.
                val nuevaCategoria = response.categorias.find { it.cve == category.cve }

                if (nuevaCategoria != null && nuevaCategoria.contenido.isNotEmpty()) {
                    // distinctBy keeps the first copy of each cve, so series that the server
                    // repeats across pages are not shown twice and the row keys stay unique.
                    val updatedList = (seriesList + nuevaCategoria.contenido).distinctBy { it.cve }

                    // 🛡️ Actualizamos la lista interna
                    seriesList = updatedList
                    currentPage = nextPage

                    // 💾 Guardamos la copia REAL (distinctBy garantiza que nunca haya repetidos)
                    categorySeriesCache[category.cve] = seriesList
                    categoryPageCache[category.cve] = currentPage

                    // The total is updated only when the page reports a positive one, so a page
                    // with a 0 total keeps the earlier value.
                    if (nuevaCategoria.total > 0) {
                        totalReal = nuevaCategoria.total
                        categoryTotalCache[category.cve] = totalReal
                    }
                } else {
                    // A page missing this category, or returning it empty, is taken as the end of
                    // the row.
                    hasReachedEnd = true
                }
            } catch (e: Exception) {
                // Silencio absoluto en caso de error
            }
            // The flag is cleared after success and after a caught failure alike, so a failed page
            // can be requested again the next time the row nears its end.
            isFetchingMore = false
        }
    }

    // The phone header shows only the category name, without the position counter of the TV row.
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
            // The accent colour is passed as its packed Long value and rebuilt inside
            // seriesListItems.
            seriesListItems(seriesListState, accentColor.value.toLong(), isCwCategory, onSerieClick, isFetchingMoreState, this)
        }
    }
}

// ===========================================================================
// Members that the Java handler classes name (SeriesScreenKt.*), in the forms that they call
// ===========================================================================

fun seriesRowKey(index: Int): Any = index

/**
 * A null content type means every item of the row shares one content type.
 */
fun seriesRowContentType(index: Int): Any? = null

/** Series are keyed by cve, so a series keeps its key when pages are appended. */
fun seriesItemKey(serie: MovieItem): Any = serie.cve

/**
 * Categories are keyed by cve, so rows keep their state when the category list is rebuilt in the
 * same order or in another.
 */
fun seriesCategoryKey(category: MovieCategory): Any = category.cve

/**
 * The index form keys an item by its position, so an item whose position changes gets a new key.
 */
fun seriesIndexKey(index: Int): Any = index

fun seriesIndexContentType(index: Int): Any? = null

// The movies screen has its own pair under the same JVM names: in Kotlin these go by their own.
@JvmName("invokeOnBack")
fun invokeSeriesOnBack(onBack: () -> Unit): Any = onBack()

/**
 * This only runs the given action and returns its result, which is Unit.
 */
@JvmName("invokeAction")
fun invokeSeriesAction(action: () -> Unit): Any = action()

/** A poster's focus scale, read in the draw phase. */
fun applySeriesScale(scale: State<Float>, scope: GraphicsLayerScope): Any = scaleLayer(scale, scope)

/** The trailer player is released when the screen leaves. */
/** The trailer's surface, without controls. */
@OptIn(UnstableApi::class)
fun createSeriesPlayerView(trailerPlayer: ExoPlayer, context: Context): PlayerView =
    PlayerView(context).apply { 
        // The view shows the shared player without controls. RESIZE_MODE_ZOOM fills the whole view
        // and crops whatever does not fit the video's aspect ratio.
        player = trailerPlayer
        useController = false
        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
    }

/**
 * The release runs when the DisposableEffect leaves composition, not when it starts.
 */
fun disposeSeriesPlayer(player: ExoPlayer, scope: DisposableEffectScope): DisposableEffectResult =
    scope.onDispose { player.release() }

// True once the last visible item is within four items of the end of the phone row's list
fun isSeriesListNearEnd(state: LazyListState, moviesList: MutableState<List<MovieItem>>): Boolean {
    // The rule is the same as isSeriesCategoryListNearEnd, applied to the phone row's list. For
    // example, with 12 items, a last visible index of 8 gives true.
    val lastVisibleItem = state.layoutInfo.visibleItemsInfo.lastOrNull()
    return lastVisibleItem != null && lastVisibleItem.index >= moviesList.value.size - 4
}

/** The phone layout: one paged row a category. */
fun seriesCategoryRows(
    categories: MutableState<List<MovieCategory>>,
    apiUrl: String,
    celeste: Long,
    categorySeriesCache: SnapshotStateMap<String, List<MovieItem>>,
    categoryPageCache: SnapshotStateMap<String, Int>,
    categoryTotalCache: SnapshotStateMap<String, Int>,
    onSerieClick: (MovieItem) -> Unit,
    lazyColumn: LazyListScope
): Any {
    // The categories are read once for this pass, and the content built from them is shared by
    // every row item.
    val list = categories.value
    val content = CategoryItemContent(list, apiUrl, Color(celeste.toULong()), categorySeriesCache, categoryPageCache, categoryTotalCache, onSerieClick)
    // Each category is keyed by its cve through seriesCategoryKey, so two categories with the same
    // cve cannot sit in the same column.
    lazyColumn.items(list.size, key = { seriesCategoryKey(list[it]) }) { index -> content.invoke(this, index) }
    return Unit
}

/** The series of a phone row, then a spinner while the next page loads. */
fun seriesListItems(
    seriesList: MutableState<List<MovieItem>>,
    accentColor: Long,
    isCwCategory: Boolean,
    onSerieClick: (MovieItem) -> Unit,
    isFetchingMore: MutableState<Boolean>,
    lazyRow: LazyListScope
): Any {
    // The list is read once, so the keys and the items in this pass come from the same snapshot.
    val list = seriesList.value
    val celeste = Color(accentColor.toULong())
    // The card of the row is the series poster, with its progress in the continue row.
    val card = MobileCategoryRowItem(list, celeste, isCwCategory, onSerieClick)
    // Items are keyed by cve, which the distinctBy in MobileCategoryRowSeries keeps unique for
    // pages loaded there.
    lazyRow.items(list.size, key = { seriesItemKey(list[it]) }) { index -> card.invoke(this, index) }
    // A loading item is added at the end only while a page is being fetched.
    if (isFetchingMore.value) {
        lazyRow.item { MobileCategoryLoadingItem(celeste).invoke(this) }
    }
    return Unit
}

/**
 * The Long colour is turned back into a Color, and enabled becomes showProgress. The changed and
 * defaults arguments are not passed on.
 */
@Composable
fun recomposeSeriesCard(movie: MovieItem, color: Long, enabled: Boolean, modifier: Modifier, onClick: () -> Unit, changed: Int, defaults: Int): Any =
    SeriePosterItem(movie, Color(color.toULong()), enabled, modifier, onClick)

/**
 * This only composes CategoryPeekRowSeries. The changed argument is not passed on.
 */
@Composable
fun recomposeSeriesCategoryHeader(category: MovieCategory, cache: Map<String, List<MovieItem>>, changed: Int): Any =
    CategoryPeekRowSeries(category, cache)

// CategoryActiveRowSeries has more than ten parameters, so its restart call takes its flags before
// the Composer; the row is composed through its composable lambda, as the movies' row is.
@Suppress("UNCHECKED_CAST")
fun recomposeSeriesCategoryRow(
    apiUrl: String, category: MovieCategory, initialFocusedIndex: Int, isFirstEver: Boolean, firstRequester: FocusRequester, accentColor: Long,
    categorySeriesCache: MutableMap<String, List<MovieItem>>, categoryPageCache: MutableMap<String, Int>, categoryTotalCache: MutableMap<String, Int>,
    focusedItem: MovieItem?, onSerieFocused: (MovieItem, Int) -> Unit, onSerieClick: (MovieItem) -> Unit,
    onNavigateUp: () -> Boolean, onNavigateDown: () -> Boolean, changed: Int, defaults: Int, composer: Composer, flags: Int
): Any {
    val row: @Composable () -> Unit = {
        CategoryActiveRowSeries(apiUrl, category, initialFocusedIndex, isFirstEver, firstRequester, accentColor, categorySeriesCache, categoryPageCache,
            categoryTotalCache, focusedItem, onSerieFocused, onSerieClick, onNavigateUp, onNavigateDown)
    }
    (row as (Composer, Int) -> Unit)(composer, 1)
    return Unit
}

/**
 * This only composes the paged phone row, turning the Long colour back into a Color. The changed
 * argument is not passed on.
 */
@Composable
fun seriesCategorySection(
    apiUrl: String, category: MovieCategory, accentColor: Long, categorySeriesCache: MutableMap<String, List<MovieItem>>,
    categoryPageCache: MutableMap<String, Int>, categoryTotalCache: MutableMap<String, Int>, onSerieClick: (MovieItem) -> Unit, changed: Int
): Any = MobileCategoryRowSeries(apiUrl, category, Color(accentColor.toULong()), categorySeriesCache, categoryPageCache, categoryTotalCache, onSerieClick)

/**
 * This only composes SeriesScreen with the same four arguments. The changed and defaults arguments
 * are not passed on.
 */
@Composable
fun seriesCategoryEntry(apiUrl: String, isAdultCategory: Boolean, onSerieClick: (MovieItem) -> Unit, onBack: () -> Unit, changed: Int, defaults: Int): Any =
    SeriesScreen(apiUrl, isAdultCategory, onSerieClick, onBack)

/** The metadata that a long press on a poster hands on: the series with its category's title. */
fun actuallyTriggerLongClickSearch(metadata: MovieItem) {
    // The long press only logs the series title and its category title at info level.
    Log.i("SeriesScreen", "Búsqueda por pulsación larga: ${metadata.titulo_latino} (${metadata.categoryTitle})")
}

/** TMDB's answer to /3/tv/{id}/videos: the videos of a series. */
data class TmdbVideoResponse(val results: List<TmdbVideo>?)

/**
 * All three fields are nullable, so a video without a site or a type never matches the YouTube
 * Trailer or Teaser lookups.
 */
data class TmdbVideo(val site: String?, val type: String?, val key: String?)

/** Series by page number alone, for the phone row that has no api of its own: page N of the series catalogue. */
object ApiClient {
    /**
     * A page of series, or null data when none came back.
     */
    class SeriesPage(val data: List<MovieItem>?)

    /**
     * Page N of the series catalogue. Any failure of the request is thrown to the caller, which in
     * MobileCategoryRowSeriesByPage logs it.
     */
    suspend fun getSeries(page: Int): SeriesPage? {
        /**
         * The catalogue address is built from ApiConstants.BASE_URL with only the page number as a
         * parameter.
         */
        val response = RetrofitClient.api.getMoviesFromUrl("${ApiConstants.BASE_URL}series.php?pagina=$page")
        /**
         * The series of every category on the page are joined into one list in response order,
         * without removing duplicates, so an empty page gives an empty list and not null.
         */
        return SeriesPage(response.categorias.flatMap { it.contenido })
    }
}
