/*
 * Shows a grid of downloaded titles of one type, read from a private SharedPreferences store. A
 * LaunchedEffect keyed on the type scans the stored download flags, keeps entries whose saved type
 * matches, and parses their JSON metadata with Gson. For any type other than "movie", it builds
 * one card per series from the episode metadata. The screen shows a spinner while loading, a
 * message when nothing matches, and otherwise a lazy grid filled through populateOfflineItems with
 * OfflineCardItem cards. The system back press and the header arrow both go through
 * offlineListOnBack.
 */
package com.zalvatro.app

import android.content.Context
import android.content.res.Configuration
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.google.gson.Gson
import com.zalvatro.v6.network.MovieItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Lists the downloaded items whose stored type equals type, and hands a tapped item to
 * onItemClick.
 */
@Composable
fun OfflineListScreen(
    type: String,
    onBack: () -> Unit,
    onItemClick: (MovieItem) -> Unit
) {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // Orientation is read from the current configuration, so the grid's column count follows
    // rotation on recomposition.
    val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    val colorPrimary = Color(0xFF00E5FF)
    val backgroundDark = Color(0xFF0A0A0A)

    // Both states are remembered across recompositions; isLoading starts true so the spinner
    // appears before the first scan finishes.
    val offlineItems = remember { mutableStateOf<List<MovieItem>>(emptyList()) }
    val isLoading = remember { mutableStateOf(true) }

    // Carga dinámica de JSONs offline
    LaunchedEffect(type) {
        // The preferences scan and JSON parsing run off the main thread.
        // The lists are built off the main thread and published on it.
        offlineItems.value = withContext(Dispatchers.IO) {
            // Each download id cve is stored under three keys: is_downloaded_<cve>, type_<cve> and
            // metadata_<cve>.
            val prefs = context.getSharedPreferences("SuperTV_Downloads", Context.MODE_PRIVATE)
            val allEntries = prefs.all
            val list = mutableListOf<MovieItem>()

            for ((key, value) in allEntries) {
                // Comparing with true skips entries whose flag is false or is not a Boolean.
                if (key.startsWith("is_downloaded_") && value == true) {
                    val cve = key.removePrefix("is_downloaded_")
                    val savedType = prefs.getString("type_$cve", "")
                    if (savedType == type) {
                        val jsonStr = prefs.getString("metadata_$cve", "")
                        if (!jsonStr.isNullOrEmpty()) {
                            try {
                                // Any type other than "movie" is read as episode metadata into an
                                // untyped Map, not into MovieItem.
                                if (type != "movie") {
                                    val mapObj = Gson().fromJson(jsonStr, Map::class.java)
                                    // Episodes of the same series share serie_cve, so this value
                                    // becomes the card's cve, and the none check below compares
                                    // against it.
                                    val sCve = mapObj["serie_cve"]?.toString() ?: ""
                                    // Evitar duplicar la tarjeta si la serie tiene múltiples capítulos descargados
                                    if (list.none { it.cve == sCve }) {
                                        val sTitle = mapObj["serie_title"]?.toString() ?: "Serie"
                                        val sPoster = mapObj["serie_poster"]?.toString() ?: ""
                                        // The series poster fills both poster and fondo, and the
                                        // remaining text fields are blank apart from a fixed
                                        // synopsis.
                                        list.add(MovieItem(cve = sCve, titulo_latino = sTitle, poster = sPoster, fondo = sPoster, duracion = "", anio = "", clasificacion = "", sinopsis = "Explora tus capítulos descargados offline."))
                                    }
                                } else {
                                    // For movies, the stored JSON is expected to be a full
                                    // serialized MovieItem.
                                    list.add(Gson().fromJson(jsonStr, MovieItem::class.java))
                                }
                            } catch (e: Exception) {
                                // A malformed metadata entry is logged and skipped, so the other
                                // entries still load.
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
            list
        }
        // This runs after withContext returns, so the spinner stays up until the list has been
        // published.
        isLoading.value = false
    }

    BackHandler { offlineListOnBack(onBack) }

    // The header sits above the grid through zIndex, and the grid's 100 dp top padding keeps its
    // first row from starting beneath it.
    Box(modifier = Modifier.fillMaxSize().background(backgroundDark)) {
        // Header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.TopCenter)
                .background(Color.Black.copy(alpha = 0.8f))
                .padding(start = 20.dp, end = 20.dp, top = 30.dp, bottom = 15.dp)
                .zIndex(10f),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = { offlineListOnBack(onBack) }, content = { Icon(Icons.Default.ArrowBack, contentDescription = "Regresar", tint = Color.White) })
            Spacer(modifier = Modifier.width(12.dp))
            Text(if (type == "movie") "Películas Descargadas" else "Series Descargadas", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }

        if (isLoading.value) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = colorPrimary)
        } else if (offlineItems.value.isEmpty()) {
            Column(modifier = Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(imageVector = Icons.Default.WifiOff, contentDescription = null, modifier = Modifier.size(64.dp), tint = Color.Gray)
                Spacer(modifier = Modifier.height(16.dp))
                Text("No tienes contenido descargado de este tipo.", color = Color.Gray, fontSize = 16.sp)
            }
        } else {
            // For example, 7 items give 3 rows of 3, 3 and 1 cards in portrait, or 2 rows of 6 and
            // 1 cards in landscape.
            val gridColumns = if (isPortrait) 3 else 6
            LazyVerticalGrid(
                columns = GridCells.Fixed(gridColumns),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 100.dp, bottom = 40.dp),
                verticalArrangement = Arrangement.spacedBy(24.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // The colour travels as the raw bits of Color.value, and populateOfflineItems
                // turns them back into the same Color with toULong.
                populateOfflineItems(offlineItems, colorPrimary.value.toLong(), type, onItemClick, this)
            }
        }
    }
}

/**
 * One interaction source serves both clickable and focusable, so focus drives the scale, border
 * and title colour together.
 */
@Composable
fun OfflineCardItem(item: MovieItem, focusColor: Color, isWide: Boolean, onClick: () -> Unit) {
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    // A focused card grows to 105 percent over 200 ms and shrinks back when focus leaves.
    val scale by animateFloatAsState(targetValue = if (isFocused) 1.05f else 1f, animationSpec = tween(200), label = "")

    Column(
        modifier = Modifier.fillMaxWidth().scale(scale).clip(RoundedCornerShape(8.dp))
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .focusable(interactionSource = interactionSource),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A wide card uses a 16:9 frame and a poster card uses 2:3. The image is cropped to fill
        // either frame.
        Box(
            modifier = Modifier.fillMaxWidth().aspectRatio(if (isWide) 16f / 9f else 2f / 3f)
                .border(width = if (isFocused) 3.dp else 0.dp, color = if (isFocused) focusColor else Color.Transparent, shape = RoundedCornerShape(8.dp))
                .clip(RoundedCornerShape(8.dp)).background(Color(0xFF1E1E1E)),
            contentAlignment = Alignment.TopStart
        ) {
            AsyncImage(model = ImageRequest.Builder(LocalContext.current).data(item.poster).crossfade(true).build(), contentDescription = item.titulo_latino, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        Spacer(modifier = Modifier.height(8.dp))
        // A null title shows "Sin título", and long titles are cut to one line with an ellipsis.
        Text(text = item.titulo_latino ?: "Sin título", color = if (isFocused) focusColor else Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * Java callers see this as invokeOnBack. It returns whatever onBack returns.
 */
@JvmName("invokeOnBack")
fun offlineListOnBack(onBack: () -> Unit): Any = onBack()

/** The grid's cards: a series card is wide. */
fun populateOfflineItems(offlineItems: MutableState<List<MovieItem>>, color: Long, type: String, onItemClick: (MovieItem) -> Unit, scope: LazyGridScope): Any {
    // Cards are wide only when type is exactly "serie". Each card's click passes its own item to
    // onItemClick.
    scope.items(offlineItems.value) { item ->
        OfflineCardItem(item = item, focusColor = Color(color.toULong()), isWide = type == "serie", onClick = { onItemClick(item) })
    }
    // Returns Unit as the declared Any result.
    return Unit
}

/**
 * Renders OfflineListScreen with the same type and callbacks.
 */
@Composable
fun recomposeOfflineListScreen(type: String, onBack: () -> Unit, onItemClick: (MovieItem) -> Unit, changed: Int): Any = OfflineListScreen(type, onBack, onItemClick)
