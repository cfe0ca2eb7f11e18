package com.zalvatro.app

import android.content.res.Configuration
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.annotation.OptIn
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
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
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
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
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.google.gson.Gson
import com.zalvatro.v6.network.MovieCategory
import com.zalvatro.v6.network.MovieItem
import com.zalvatro.v6.network.RetrofitClient
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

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
    val context = LocalContext.current
    val isPortrait = LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT
    val activeColor = Color(0xFF00E5FF)
    val scope = rememberCoroutineScope()
    
    var categories by remember { mutableStateOf<List<MovieCategory>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }
    
    var focusedSerie by remember { mutableStateOf<MovieItem?>(null) }
    var trailerUrl by remember { mutableStateOf<String?>(null) }
    var isPlayingTrailer by remember { mutableStateOf(false) }
    // This is an index into categories. It starts at 0 and is changed only by the drag handler,
    // within 0..lastIndex.
    var loadedCat by remember { mutableIntStateOf(0) }

    // PLAYER DE TRÁILER ANDROID TV
    val trailerPlayer = remember {
        // REPEAT_MODE_ALL loops the trailer for as long as the same series stays focused.
        ExoPlayer.Builder(context).build().apply {
            repeatMode = Player.REPEAT_MODE_ALL
            volume = 1f
        }
    }
    
    // The player is built once per composition and must be released when the screen leaves
    // composition. Otherwise its decoder and resources stay held.
    DisposableEffect(Unit) { onDispose { trailerPlayer.release() } }

    // LÓGICA DE AUTO-REPRODUCCIÓN DE TRÁILER (TV ONLY)
    LaunchedEffect(focusedSerie, isPortrait) {
        isPlayingTrailer = false
        trailerUrl = null
        trailerPlayer.stop()
        trailerPlayer.clearMediaItems()
        
        // Portrait never plays trailers. The reset above still runs, so rotating to portrait stops
        // a playing trailer.
        if (isPortrait) return@LaunchedEffect
        
        val item = focusedSerie ?: return@LaunchedEffect
        if (item.tmdb_id.isNullOrEmpty()) return@LaunchedEffect
        
        // Esperamos 2.5 segundos antes de pedir el tráiler
        delay(2500)
        
        val resolved = fetchTrailerUrlFromApiSeries(item.tmdb_id)
        
        // Si el usuario ya cambió de serie, abortamos
        if (resolved.isNullOrEmpty() || focusedSerie != item) return@LaunchedEffect
        
        // The fetch returns null on any network or parse failure. The focusedSerie check guards
        // against a result arriving for a series that is no longer focused, so a late response
        // never replaces the current trailer.
        trailerUrl = resolved
        trailerPlayer.setMediaItem(MediaItem.fromUri(Uri.parse(resolved)))
        trailerPlayer.prepare()
        trailerPlayer.playWhenReady = true
        isPlayingTrailer = true
    }

    val catTotals = remember { mutableStateMapOf<String, Int>() }
    val catFocusIdx = remember { mutableStateMapOf<String, Int>() }
    val catActiveRowTarget = remember { mutableStateMapOf<String, Int>() }
    val catTotalsInLayer = remember { mutableStateMapOf<String, Int>() }
    val categoryTransitionInit = remember { mutableStateOf(false) }

    val firstCatFocusRequester = remember { FocusRequester() }
    val backButtonFocusRequester = remember { FocusRequester() }
    var autoFocusedFirst by remember { mutableStateOf(false) }

    // CARGA DE DATOS INICIAL
    LaunchedEffect(apiUrl) {
        try {
            val prefs = context.getSharedPreferences("CW_Movies_default", android.content.Context.MODE_PRIVATE)
            val allEntries = prefs.all
            val cwItems = mutableListOf<MovieItem>()
            val gson = Gson()
            
            // Only string values under keys starting with "movie_" are read, and only when the
            // matching "type_" key equals "serie". Entries that fail to parse are dropped instead
            // of aborting the whole load.
            val rawList = allEntries.mapNotNull { (key, value) ->
                if (key.startsWith("movie_") && value is String) {
                    try {
                        val item = gson.fromJson(value, MovieItem::class.java)
                        val type = prefs.getString("type_${item.cve}", "")
                        if (type == "serie") {
                            val time = prefs.getLong("time_${item.cve}", 0L)
                            item to time
                        } else null
                    } catch (e: Exception) { null }
                } else null
            }
            // Sorted newest first by the stored time value. Entries with equal times keep
            // SharedPreferences iteration order, which is not defined.
            rawList.sortedByDescending { it.second }.forEach { (item, _) -> cwItems.add(item) }
            
            // Appends the page parameter with the correct separator. For example, "series?genre=5"
            // becomes "series?genre=5&pagina=1", and "series" becomes "series?pagina=1".
            val separator = if (apiUrl.contains("?")) "&" else "?"
            val finalUrl = "${apiUrl}${separator}pagina=1"
            val response = RetrofitClient.api.getMoviesFromUrl(finalUrl)
            
            val newList = mutableListOf<MovieCategory>()
            // The virtual "Continuar viendo" row is prepended only outside adult categories and
            // only when it has items. Index 0 is therefore either this row or the first API
            // category, and the focus requester for the first category follows whichever one it
            // is.
            if (!isAdultCategory && cwItems.isNotEmpty()) {
                newList.add(MovieCategory("cw_virtual_series", "Continuar viendo", cwItems.size, cwItems))
            }
            newList.addAll(response.categorias)
            categories = newList
            
            // Seleccionar el primer item para los fondos
            if (categories.isNotEmpty() && categories[0].contenido.isNotEmpty()) {
                focusedSerie = categories[0].contenido[0]
                categories.forEach { if (it.total > 0) catTotalsInLayer[it.cve] = it.total }
            }
        } catch (e: Exception) { e.printStackTrace() } 
        finally { 
            // Runs on success and on failure, so a failed load shows the empty layout instead of
            // an endless spinner.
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

    BackHandler { onBack() }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.TopStart) {
        
        if (isLoading) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = activeColor)
        } else {
            if (isPortrait) {
                // --- MÓVIL PORTRAIT ---
                Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Row(modifier = Modifier.fillMaxWidth().padding(start = 20.dp, top = 30.dp, end = 20.dp, bottom = 10.dp).zIndex(10f), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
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
                        peekRowItems(categories, activeColor, onSerieClick)
                    }
                }
            } else {
                // --- TV LANDSCAPE (FONDO A PANTALLA COMPLETA + INFO ESQUINA INFERIOR) ---
                
                // HEADER TV PARA EL BOTÓN ATRÁS
                Box(modifier = Modifier.align(Alignment.TopStart).padding(start = 40.dp, top = 30.dp).zIndex(10f)) {
                    Row(
                        modifier = Modifier.clip(RoundedCornerShape(8.dp))
                            .clickable { onBack() }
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
                        // The factory runs once, so the PlayerView stays bound to the same
                        // remembered player across recompositions.
                        AndroidView(factory = {
                            PlayerView(it).apply { 
                                player = trailerPlayer
                                useController = false
                                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                            }
                        }, modifier = Modifier.fillMaxSize())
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

                Column(modifier = Modifier.fillMaxSize()) {
                    // INFO DE LA SERIE (INFERIOR IZQUIERDA)
                    Column(
                        modifier = Modifier.fillMaxWidth().weight(1f).padding(start = 50.dp, top = 30.dp, end = 50.dp, bottom = 20.dp),
                        verticalArrangement = Arrangement.Bottom,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The logo image is used only when non-empty. Otherwise the title is shown
                        // as text, and a null series gives an empty string.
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
                            // Only the exact string "0.0" counts as missing. Values such as "0"
                            // still display as "★ 0".
                            val ratingVal = if (rating != null && rating != "0.0") rating else "N/A"
                            Text(text = "★ $ratingVal", color = Color(0xFFFFC107), fontSize = 15.sp, fontWeight = FontWeight.Bold)
                        }
                        
                        // minLines and maxLines are both 4, so the panel keeps the same height
                        // whatever the synopsis length, and the rows below do not shift as focus
                        // moves.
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
                    // An upward drag (negative total offset) moves to the next category, and a
                    // downward drag moves to the previous one. The index stays within
                    // 0..lastIndex, and the offset resets after every gesture, so one swipe moves
                    // at most one row.
                    Box(
                        modifier = Modifier.fillMaxWidth().weight(1f)
                            .graphicsLayer(clip = false)
                            .pointerInput(Unit) {
                                // Deslizar verticalmente cambia la categoría activa
                                detectVerticalDragGestures(
                                    onDragEnd = {
                                        val offset = dragOffset.floatValue
                                        if (offset < 0f && loadedCat < categories.lastIndex) {
                                            categoryTransitionInit.value = true
                                            loadedCat++
                                        } else if (offset > 0f && loadedCat > 0) {
                                            categoryTransitionInit.value = true
                                            loadedCat--
                                        }
                                        dragOffset.floatValue = 0f
                                    },
                                    onVerticalDrag = { _, dragAmount -> dragOffset.floatValue += dragAmount }
                                )
                            }
                    ) {
                        // The content is keyed by category index, and seriesContentTransform picks
                        // the slide direction by comparing old and new indices.
                        AnimatedContent(
                            targetState = loadedCat,
                            transitionSpec = { seriesContentTransform(this) },
                            label = "CategorySwapSeries"
                        ) { activeCatIdx ->
                            val category = categories.getOrNull(activeCatIdx)
                            if (category != null) {
                                // catFocusIdx is stored per category cve, so leaving and returning
                                // to a row restores its last focused poster.
                                ActiveCategoryRow(
                                    category = category,
                                    focusIdx = catFocusIdx[category.cve] ?: 0,
                                    visibleCount = category.contenido.size,
                                    onItemClick = { _, index -> onSerieClick(category.contenido[index]) },
                                    onItemFocused = { _, index ->
                                        catFocusIdx[category.cve] = index
                                        focusedSerie = category.contenido[index]
                                    },
                                    firstCatFocusRequester = firstCatFocusRequester,
                                    isFirstCategory = activeCatIdx == 0
                                )
                            }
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
    val context = LocalContext.current
    val progressState = remember { mutableStateOf(0L) }
    val durationState = remember { mutableStateOf(0L) }
    
    // Progress is read once per cve. Values saved while this item stays composed are not picked up
    // until the cve changes.
    LaunchedEffect(item.cve) {
        val prefs = context.getSharedPreferences("CW_Movies_default", android.content.Context.MODE_PRIVATE)
        progressState.value = prefs.getLong("time_${item.cve}", 0L)
        durationState.value = prefs.getLong("duration_${item.cve}", 0L)
    }
    
    var isFocused by remember { mutableStateOf(false) }

    // The portrait card has no focus handling, so isFocused stays false and the progress bar is
    // always white there.
    val finalModifier = if (isPortrait) {
        Modifier.width(120.dp).height(180.dp).clip(RoundedCornerShape(8.dp)).background(Color(0xFF1E1E1E)).clickable { onClick() }
    } else {
        val borderColor = Color(0xFF00d4ff)
        val cardBg = Color(0xFF2D2D2D)
        Modifier.width(135.dp)
            .height(165.dp)
            .onFocusChanged { state -> 
                isFocused = state.isFocused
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
        Image(
            painter = rememberAsyncImagePainter(ImageRequest.Builder(context).data(item.poster).crossfade(true).build()),
            contentDescription = null, 
            modifier = if (isPortrait) Modifier.fillMaxSize()
                       else Modifier.fillMaxWidth().height(110.dp).align(Alignment.TopCenter), 
            contentScale = ContentScale.Crop
        )
        
        Box(modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, Color.Transparent, Color.Black.copy(alpha = 0.85f), Color.Black))))
        // A solid black band 55 dp high sits behind the title and metadata, so text stays readable
        // over bright poster art.
        Box(modifier = Modifier.fillMaxWidth().height(55.dp).align(Alignment.BottomCenter).background(Color.Black))

        if (!isPortrait) {
            Column(
                modifier = Modifier.align(Alignment.BottomCenter).padding(start = 4.dp, end = 4.dp, top = 2.dp), 
                verticalArrangement = Arrangement.Bottom, 
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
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
                    // The rating badge and its spacer are skipped for null or empty values. The HD
                    // badge is always shown.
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
        // The bar appears only when the stored time exceeds 10000 and a positive duration exists.
        // For example, 30000 / 120000 gives 0.25. The ratio is clamped to 0..1, so a time past the
        // duration shows a full bar.
        if (isPortrait && progressValue > 10000L && durationValue > 0L) {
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
    val listState = rememberLazyListState()
    // The total from catTotals wins over the category's own total when present.
    val deviceTotal = catTotals[category.cve] ?: category.total
    
    LaunchedEffect(deviceTotal) { 
        // When the known total differs from what the list has laid out, the row jumps back to the
        // start. A total of 0 never triggers a reset.
        if (deviceTotal > 0 && listState.layoutInfo.totalItemsCount != deviceTotal) { 
            listState.scrollToItem(0) 
        } 
    }
    
    Column {
        val titleColor = Color(0xFF00d4ff).copy(alpha = 0.8f)
        Text(
            text = category.titulo.uppercase(), 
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
            itemsIndexed(category.contenido) { _, item -> 
                SeriesPosterItem(
                    item = item, 
                    isPortrait = false, 
                    catTitle = category.titulo, 
                    onClick = {}, 
                    onFocused = {} 
                ) 
            }
        }
    }
}

/**
 * This is the portrait layout: every category as a static row, with no focus tracking and no
 * trailer.
 */
private fun LazyListScope.peekRowItems(
    categories: List<MovieCategory>,
    activeColor: Color,
    onSerieClick: (MovieItem) -> Unit
) {
    items(categories) { category ->
        Column(modifier = Modifier.padding(top = 12.dp)) {
            Text(
                text = category.titulo,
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
                        catTitle = category.titulo,
                        onClick = { onSerieClick(item) },
                        onFocused = {}
                    )
                }
            }
        }
    }
}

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
    
    // Restarting on category.cve makes a row that reappears after a category swap scroll back to
    // its remembered focus index. Scroll failures from cancellation are ignored.
    LaunchedEffect(focusIdx, category.cve) { 
        if (focusIdx < category.contenido.size) {
            // Non-CW rows scroll one item past focus, while the CW row scrolls to the focused item
            // itself. For example, focusIdx 3 scrolls to item 4. On the last item, the target
            // falls outside the indices and no scroll happens.
            val scrollIdx = if (isCWRow) focusIdx else (focusIdx + 1).coerceAtLeast(0)
            if (scrollIdx in category.contenido.indices) { try { listState.animateScrollToItem(scrollIdx) } catch (e: Exception) {} }
        } 
    }
    
    Column {
        val activeColor = Color(0xFF00d4ff)
        Text(
            text = category.titulo.uppercase(), 
            color = activeColor, 
            fontSize = 15.sp,
            letterSpacing = 1.sp, 
            fontWeight = FontWeight.Bold, 
            modifier = Modifier.padding(start = 24.dp, bottom = 8.dp)
        )
        
        LazyRow(
            state = listState, 
            contentPadding = PaddingValues(start = (24 - 10).dp, end = 24.dp, top = 15.dp, bottom = 15.dp), 
            horizontalArrangement = Arrangement.spacedBy(10.dp), 
            modifier = Modifier.fillMaxWidth()
        ) {
            itemsIndexed(category.contenido) { index, item -> 
                SeriesPosterItem(
                    item = item, 
                    isPortrait = false, 
                    catTitle = category.titulo, 
                    onClick = { onItemClick(item.cve, index) }, 
                    onFocused = { onItemFocused(item.cve, index) }, 
                    focusRequester = if (isFirstCategory && index == 0) firstCatFocusRequester else null
                ) 
            }
        }
    }
}

/**
 * Moving forward (for example, from index 2 to 3), the new row slides in from height/5 below while
 * the old row leaves upward by height/5. Moving back reverses both. The fade-out takes 800 ms
 * against the 1000 ms slide, so the old row is gone before the slide ends.
 */
fun seriesContentTransform(scope: AnimatedContentTransitionScope<Int>) = slideInVertically(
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
suspend fun fetchTrailerUrlFromApiSeries(tmdbId: String): String? = withContext(Dispatchers.IO) {
    return@withContext try {
        val token = "YOUR_TMDB_API_TOKEN"
        
        // Intentar buscar trailers en ES (Español)
        var url = URL("https://api.themoviedb.org/3/tv/$tmdbId/videos?language=es-ES")
        var conn = url.openConnection() as HttpURLConnection
        conn.setRequestProperty("Authorization", "Bearer $token")
        
        // A non-200 response falls through to the English request instead of returning. Null
        // results are treated as an empty list.
        if (conn.responseCode == 200) {
            val res = conn.inputStream.bufferedReader().readText()
            val list = Gson().fromJson(res, TmdbVideoResponse::class.java).results ?: emptyList()
            
            // In Spanish, a YouTube trailer is preferred, with a teaser as fallback. The English
            // request below accepts trailers only.
            var video = list.find { it.site == "YouTube" && it.type == "Trailer" } 
                ?: list.find { it.site == "YouTube" && it.type == "Teaser" }
            
            if (video != null) return@withContext "https://www.youtube.com/watch?v=${video.key}"
        }
        
        // Fallback a ingles (English) si no hay español
        url = URL("https://api.themoviedb.org/3/tv/$tmdbId/videos?language=en-US")
        conn = url.openConnection() as HttpURLConnection
        conn.setRequestProperty("Authorization", "Bearer $token")
        
        if (conn.responseCode == 200) {
            val res = conn.inputStream.bufferedReader().readText()
            val list = Gson().fromJson(res, TmdbVideoResponse::class.java).results ?: emptyList()
            val video = list.find { it.site == "YouTube" && it.type == "Trailer" }
            if (video != null) return@withContext "https://www.youtube.com/watch?v=${video.key}"
        }
        
        null
    } catch (e: Exception) {
        null
    }
}
