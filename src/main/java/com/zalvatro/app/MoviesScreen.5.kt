package com.zalvatro.app

import android.content.res.Configuration
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.annotation.OptIn
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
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
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import coil.request.ImageRequest
import com.google.gson.Gson
import com.zalvatro.v6.network.MovieCategory
import com.zalvatro.v6.network.MovieItem
import com.zalvatro.v6.network.RetrofitClient
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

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
    // Used as a key of the trailer effect, so rotating the device stops any trailer and
    // re-evaluates playback.
    val isPortrait = config.orientation == Configuration.ORIENTATION_PORTRAIT

    // Color de acento reutilizado en toda la pantalla
    val doradoZALVATRO = Color(0xFF00E5FF)

    // Estado principal de la pantalla
    val categorias = remember { mutableStateOf<List<MovieCategory>>(emptyList()) }
    // Starts as true so the spinner shows until the first load finishes, whether it succeeds or
    // fails.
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
        // remember keeps a single player for the life of this screen. REPEAT_MODE_ALL loops the
        // trailer for as long as the item stays focused.
        ExoPlayer.Builder(context).build().apply {
            repeatMode = Player.REPEAT_MODE_ALL
            volume = 1f
        }
    }

    // Liberacion del reproductor cuando se sale de la pantalla
    DisposableEffect(Unit) { onDispose { player.stop(); player.release() } }

    // Secuencia de reproducción automática del trailer en fondo para el contenido enfocado.
    // Se cancela cuando cambia el foco: LaunchedEffect cancela la ejecución anterior.
    LaunchedEffect(focusedMovie.value, isPortrait) {
        // Siempre detener el trailer anterior primero
        isPlayingTrailer.value = false
        // This effect reruns whenever the focused item or the orientation changes, so the previous
        // trailer is always torn down first. Clearing the media items keeps a stale trailer from
        // resuming on a later prepare().
        trailerUrl.value = null
        player.stop()
        player.clearMediaItems()

        // El preview de trailer solo aplica en landscape (pantalla grande)
        if (isPortrait) return@LaunchedEffect

        val enfocado = focusedMovie.value ?: return@LaunchedEffect
        // Items without a tmdb_id never get a trailer; only their background image is shown.
        if (enfocado.tmdb_id.isNullOrEmpty()) return@LaunchedEffect

        // Pausa antes de cargar el trailer para evitar descargas innecesarias
        delay(2500)

        // A null result ends the sequence silently. The poster background stays and no trailer
        // fades in.
        val url = fetchTrailerUrlFromApiMovies(enfocado.tmdb_id) ?: return@LaunchedEffect
        // The fetch suspends, so focus may have moved on by the time it returns. Playback starts
        // only if the same item is still focused and the URL is non-empty.
        if (url.isNotEmpty() && focusedMovie.value == enfocado) {
            trailerUrl.value = url
            player.setMediaItem(MediaItem.fromUri(Uri.parse(url)))
            player.prepare()
            player.playWhenReady = true
            isPlayingTrailer.value = true
        }
    }

    // Mapas compartidos con las filas de películas.
    // IMPORTANTE: usar mutableStateMapOf para que la recomposición se dispare al modificarlos.
    val cardMap = remember { mutableStateMapOf<String, MovieItem>() }
    val vistasMap = remember { mutableStateMapOf<String, Boolean>() }
    val progresoMap = remember { mutableStateMapOf<String, Long>() }
    // Total de películas por categoría
    val categoryTotalCache = remember { mutableStateMapOf<String, Int>() }

    // Bandera usada por el gesto de cambio de categoría en modo TV
    val isDragging = remember { mutableStateOf(false) }

    // Focus requesters para la primera card y para la flecha de volver
    val firstFocusRequester = remember { FocusRequester() }
    val backFocusRequester = remember { FocusRequester() }

    // Control de foco automático para la primera card de la primera categoría
    val hasAutoFocused = remember { mutableStateOf(false) }

    // Cargar películas del servidor correspondiente
    LaunchedEffect(apiUrl) {
        try {
            // 1. Obtener películas de "Continuar viendo" (SharedPreferences)
            // Leer desde SharedPreferences para poder ordenar por timestamp (más reciente primero)
            val tempStateMovies = ArrayList<MovieItem>()
            // Keys are expected as "movie_*" holding MovieItem JSON, plus companion "type_<cve>"
            // and "time_<cve>" entries in the same file.
            val prefs = context.getSharedPreferences("CW_Movies_default", android.content.Context.MODE_PRIVATE)
            val all = prefs.all
            val pelTemp = ArrayList<Pair<MovieItem, Long>>()
            val gson = Gson()
            for ((k, v) in all) {
                if (!k.startsWith("movie_")) continue
                // Values under a "movie_" key that are not strings are skipped.
                val json = v as? String ?: continue
                // A malformed JSON entry is dropped by the empty catch below, and the rest of the
                // list still loads.
                try {
                    val mv = gson.fromJson(json, MovieItem::class.java)
                    // Filtrar por tipo: solo películas (no guardadas como series)
                    val tipo = prefs.getString("type_${mv.cve}", "movie")
                    if (tipo != "movie") continue
                    val ts = prefs.getLong("time_${mv.cve}", 0L)
                    pelTemp.add(Pair(mv, ts))
                } catch (_: Exception) {}
            }
            // Newest first by the "time_" value, and entries with no timestamp (0) sort last.
            // sortedByDescending is stable, so ties keep whatever order prefs.all produced.
            pelTemp.sortedByDescending { it.second }.forEach { tempStateMovies.add(it.first) }

            // 2. Primera página del catálogo
            val firstPageUrl = apiUrl + (if (apiUrl.contains("?")) "&" else "?") + "pagina=1"
            // This suspends. If apiUrl changes, the effect is cancelled and the load restarts for
            // the new URL.
            val response = RetrofitClient.api.getMoviesFromUrl(firstPageUrl)

            val listaParaMostrar = ArrayList<MovieCategory>()

            // Fila virtual con películas recientes al inicio solo para catálogo general
            if (!isAdultCategory && tempStateMovies.isNotEmpty()) {
                // The virtual row goes first, so it becomes index 0. That means it receives the
                // initial focus and the first-card focus requester. It is left out for the adult
                // catalog and when nothing was saved.
                listaParaMostrar.add(MovieCategory(
                    "cw_virtual",
                    "Continuar viendo",
                    tempStateMovies.size,
                    tempStateMovies
                ))
            }

            // Server categories always follow the optional virtual row, in the order received.
            listaParaMostrar.addAll(response.categorias)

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
            // Runs in finally so the spinner is cleared on success and on failure alike.
            cargando.value = false

            // Intentar enfocar automáticamente la primera card de la primera categoría
            if (!isPortrait) {
                // This is launched on the screen scope, not the effect's. The 100 ms delay lets
                // the list compose after cargando turns false, so the requester is attached. If it
                // is not attached, requestFocus throws and the catch swallows it.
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
    BackHandler(true) { onBack() }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.TopStart) {
        // The layout switches only after loading, so the focus requesters are not attached while
        // the spinner is shown.
        if (cargando.value) {
            CircularProgressIndicator(color = doradoZALVATRO, modifier = Modifier.align(Alignment.Center))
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
                        // Categories with no items produce no header and no row.
                        items(categorias.value) { categoria ->
                            if (categoria.contenido.isNotEmpty()) {
                                Column(modifier = Modifier.fillMaxWidth().padding(bottom = 25.dp)) {
                                    Text(categoria.nombre, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 15.dp))
                                    LazyRow(
                                        modifier = Modifier.fillMaxWidth(),
                                        contentPadding = PaddingValues(horizontal = 15.dp)
                                    ) {
                                        // Portrait cards have no focus hooks, so focusedMovie is
                                        // set only by the initial load. The trailer effect returns
                                        // early in portrait anyway.
                                        items(categoria.contenido) { pelicula ->
                                            MovieCard(
                                                item = pelicula,
                                                progress = progresoMap[pelicula.cve] ?: 0L,
                                                seen = vistasMap[pelicula.cve] ?: false,
                                                modifier = Modifier.width(110.dp).height(165.dp).padding(end = 12.dp),
                                                onClick = { onMovieClick(pelicula) }
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {

                // MODO TELEVISIÓN
                // Botón de volver en la esquina superior izquierda
                Box(modifier = Modifier.align(Alignment.TopStart).padding(start = 40.dp, top = 30.dp).zIndex(10f)) {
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
                    // The trailer fades in over the image, which stays underneath as the fallback.
                    AnimatedVisibility(
                        visible = isPlayingTrailer.value,
                        modifier = Modifier.fillMaxSize(),
                        enter = fadeIn(animationSpec = tween(1000)),
                        exit = fadeOut(animationSpec = tween(500))
                    ) {
                        // Surface del trailer sin controles
                        AndroidView(
                            factory = { ctx ->
                                PlayerView(ctx).apply {
                                    useController = false
                                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                                    // Every PlayerView this creates is bound to the one remembered
                                    // player. The view exists only while the trailer is visible,
                                    // so fading in attaches the surface and fading out drops it.
                                    this.player = player
                                }
                            },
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
                        // An empty logo string falls back to the text title, the same as a null
                        // one.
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
                            Text(pelicula?.anio ?: "", color = doradoZALVATRO, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                            Spacer(modifier = Modifier.width(15.dp))
                            Text(formatDuration(pelicula?.duracion), color = doradoZALVATRO, fontSize = 15.sp)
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
                            // Both a null rating and the literal string "0.0" are shown as "N/A".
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

                    // Both halves of this Column use weight(1f), so the info panel and the
                    // category row each take half the height.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .graphicsLayer(clip = false)
                            .pointerInput(Unit) {
                                // The move is decided only when the drag ends. The sign of the
                                // summed delta gives the direction, and a gesture changes the
                                // category by at most one step however far it travels.
                                detectVerticalDragGestures(
                                    onDragStart = {
                                        isDragging.value = true
                                        desplazamiento.floatValue = 0f
                                    },
                                    onDragEnd = {
                                        val total = categorias.value.size
                                        if (desplazamiento.floatValue < 0f && paginasCargadas.intValue < total - 1) {
                                            // An upward drag (negative total) moves to the next
                                            // category, never past the last index.
                                            paginasCargadas.intValue += 1
                                        } else if (desplazamiento.floatValue > 0f && paginasCargadas.intValue > 0) {
                                            // A downward drag moves to the previous category,
                                            // never below 0. A zero total changes nothing.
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
                            transitionSpec = { fadeIn() togetherWith fadeOut() },
                            label = "CategorySwap"
                        ) { indice ->
                            val categoria = categorias.value.getOrNull(indice)
                            // getOrNull keeps an out-of-range index, for example with an empty
                            // list, from throwing; nothing is drawn then.
                            if (categoria != null) {
                                // Keyed on the category, so each shown category is merged into
                                // cardMap once. associateBy keeps the last item for a duplicated
                                // cve, and entries from earlier categories are never removed here.
                                LaunchedEffect(categoria) {
                                    cardMap.putAll(categoria.contenido.associateBy { it.cve })
                                }
                                Column(modifier = Modifier.fillMaxWidth()) {
                                    Text(
                                        text = categoria.nombre,
                                        color = doradoZALVATRO,
                                        fontSize = 17.sp,
                                        fontWeight = FontWeight.Bold,
                                        modifier = Modifier.padding(start = 50.dp, bottom = 12.dp)
                                    )
                                    LazyRow(
                                        modifier = Modifier.fillMaxWidth(),
                                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                                        contentPadding = PaddingValues(horizontal = 50.dp)
                                    ) {
                                        // Only the first card of index 0 carries
                                        // firstFocusRequester. Gaining focus sets focusedMovie,
                                        // which restarts the trailer effect above.
                                        itemsIndexed(categoria.contenido) { posicion, movie ->
                                            MovieCard(
                                                item = movie,
                                                progress = progresoMap[movie.cve] ?: 0L,
                                                seen = vistasMap[movie.cve] ?: false,
                                                modifier = Modifier
                                                    .width(110.dp)
                                                    .height(160.dp)
                                                    .then(
                                                        if (indice == 0 && posicion == 0) Modifier.focusRequester(firstFocusRequester)
                                                        else Modifier
                                                    )
                                                    .onFocusChanged { if (it.isFocused) focusedMovie.value = movie },
                                                onClick = { onMovieClick(movie) }
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
