/*
 * Shows the favourites saved for one profile, read from a SharedPreferences file named after
 * profileId. In portrait they appear as a three-column poster grid; in any other orientation they
 * appear as a details panel above a horizontal poster row. FavoritosScreen loads and sorts the
 * entries once, then keeps the list, the focused entry and a 1-based counter in MutableState
 * holders. It passes those holders by reference into populateFavoritesGrid and
 * populateFavoritesRow, so the row's focus callbacks write straight back into the screen's state.
 * FavoritePosterItem draws one poster whose scale and border follow its own focus, and every click
 * ends in onItemClick with the movie and its stored type.
 */
package com.zalvatro.app

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.remember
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.google.gson.Gson
import com.zalvatro.v6.FavoriteGridItemContent
import com.zalvatro.v6.network.MovieItem

@Composable
fun FavoritePosterItem(item: FavoriteItem, borderColor: androidx.compose.ui.graphics.Color, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The same interaction source is handed to both clickable and focusable below, so
    // collectIsFocusedAsState sees the focus changes those modifiers emit.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    
    // The scale is kept as a State rather than unwrapped with by, because applyPosterScale takes
    // the State object itself. Focus grows the poster by 8 percent over 150 ms, so a 130 by 195 dp
    // row poster is drawn at about 140.4 by 210.6 dp.
    val scale = animateFloatAsState(targetValue = if (isFocused) 1.08f else 1.0f, animationSpec = tween(150), label = "")
    // The white border fades from fully transparent to opaque on focus. Because clickable has no
    // indication, this border and the scale are the only visual focus feedback.
    val borderAlpha by animateFloatAsState(targetValue = if (isFocused) 1f else 0f, animationSpec = tween(150), label = "")

    // The graphicsLayer comes before clip and border in the chain, so the scale enlarges the
    // rounded clip and the border along with the image.
    Box(
        modifier = modifier
            .graphicsLayer { applyPosterScale(scale, this) }
            .clip(RoundedCornerShape(8.dp))
            .background(androidx.compose.ui.graphics.Color(0xFF1A1A1A))
            .border(2.dp, androidx.compose.ui.graphics.Color.White.copy(alpha = borderAlpha), RoundedCornerShape(8.dp))
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .focusable(interactionSource = interactionSource)
    ) {
        // Imagen del MovieItem de Post
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(item.movie.poster)
                .crossfade(true)
                .build(),
            contentDescription = item.movie.titulo_latino,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            alpha = 1f
        )

        // Badge Informativo
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(4.dp)
                .background(androidx.compose.ui.graphics.Color.Black.copy(alpha = 0.8f), RoundedCornerShape(4.dp))
                .border(0.5.dp, borderColor.copy(alpha = 0.5f), RoundedCornerShape(4.dp))
                .padding(horizontal = 4.dp, vertical = 2.dp)
        ) {
            // Only the exact string "serie" gives the SERIE badge; the stored default "movie", or
            // any other value, falls through to PELICULA.
            Text(
                text = if (item.type == "serie") "SERIE" else "PELICULA",
                color = androidx.compose.ui.graphics.Color.White,
                fontSize = 8.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

/**
 * Loads the favourites once on first composition and shows a spinner until they are ready. After
 * that it shows an empty message with a back button, the portrait grid, or the landscape detail
 * view with its focusable poster row. Both the system back gesture and the on-screen back controls
 * call onBack.
 */
@ExperimentalFoundationApi
@Composable
fun FavoritosScreen(profileId: String = "default", onItemClick: (MovieItem, String) -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    val primaryColor = androidx.compose.ui.graphics.Color(0xFF00E5FF)
    val configuration = LocalConfiguration.current
    val isPortrait = configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT

    // Starts true, so the first frame is always the spinner; only the loading effect sets it to
    // false, after the list has been filled.
    var isLoading by remember { mutableStateOf(true) }
    val favoritesState = remember { mutableStateOf<List<FavoriteItem>>(emptyList()) }
    var favoritesList by favoritesState
    // The holder objects are kept alongside their delegated vars because the holders themselves
    // are handed to populateFavoritesRow, which writes focus changes into them from inside the
    // lazy row.
    val focusedState = remember { mutableStateOf<FavoriteItem?>(null) }
    var focusedItem by focusedState
    // Starts at 1 to match the first entry, which becomes focusedItem as soon as loading finishes;
    // it reads as "1 / N" until a poster gains focus.
    val itemCountState = remember { mutableIntStateOf(1) }
    var itemCount by itemCountState
    // Attached only to the poster at index 0 of the landscape row; the auto-focus effect requests
    // focus through it.
    val firstFocusRequester = remember { FocusRequester() }
    val backButtonRequester = remember { FocusRequester() }
    
    // Kept in remembered state, so the automatic focus happens at most once per screen instance,
    // even if isLoading or the orientation changes again later.
    var hasAutoFocused by remember { mutableStateOf(false) }

    // Carga dinámica de SharedPreferences
    LaunchedEffect(Unit) {
        // Every profile reads its own preferences file, so favourites never mix across profiles;
        // the default profileId "default" selects a shared fallback file.
        val prefs = context.getSharedPreferences("SuperTV_FavsData_$profileId", Context.MODE_PRIVATE)
        val jsonFavs = prefs.all
        
        // Entries with the "fav_" prefix hold a MovieItem as JSON; the timestamp and type live in
        // separate "time_" and "type_" entries keyed by that movie's cve. The list is then sorted
        // newest first, and an entry with no timestamp counts as 0, so it sorts last. For example,
        // timestamps 300, 0 and 100 end up in the order 300, 100, 0.
        val favsList = mutableListOf<FavoriteItem>()
        // Values that are not Strings are skipped, and so are keys without the "fav_" prefix,
        // which includes the companion time_ and type_ entries.
        jsonFavs.forEach { (key, value) ->
            if (key.startsWith("fav_") && value is String) {
                try {
                    // Any exception while parsing or reading the companion entries is swallowed,
                    // so that one favourite is left out instead of failing the whole load.
                    val movie = Gson().fromJson(value, MovieItem::class.java)
                    // A missing timestamp reads as 0L, which places the entry after every
                    // favourite that has a time.
                    val time = prefs.getLong("time_${movie.cve}", 0L)
                    // A missing type becomes "movie", which the badges show as a film.
                    val type = prefs.getString("type_${movie.cve}", "movie") ?: "movie"
                    favsList.add(FavoriteItem(movie, time, type))
                } catch (e: Exception) {}
            }
        }
        
        // Ordenar de más nuevo a más viejo
        favsList.sortByDescending { it.addedTime }
        // Replacing the state value happens before isLoading is cleared, so the first non-loading
        // composition already sees the full sorted list.
        favoritesList = favsList
        
        // The newest favourite seeds the landscape details panel, so it shows content before any
        // poster has taken focus.
        if (favoritesList.isNotEmpty()) {
            focusedItem = favoritesList[0]
        }
        
        isLoading = false
    }

    // SOLO EN TV / LANDSCAPE
    LaunchedEffect(isLoading, isPortrait) {
        // This effect is keyed on isLoading and isPortrait, so it also reruns when the device
        // turns to landscape after loading. It acts only once the list is non-empty, because with
        // no items the row, and so the focus requester, does not exist.
        if (!isLoading && favoritesList.isNotEmpty()) {
            if (!hasAutoFocused && !isPortrait) {
                // The delay gives the lazy row time to compose its first item and attach
                // firstFocusRequester before focus is requested.
                kotlinx.coroutines.delay(300)
                try {
                    // requestFocus throws if the requester is not yet attached to a node. The
                    // catch keeps hasAutoFocused false in that case, so a later change of either
                    // key can try again.
                    firstFocusRequester.requestFocus()
                    hasAutoFocused = true
                } catch (e: Exception) {}
            }
        }
    }

    // Intercepts the system back action on every branch of this screen, including the spinner, and
    // routes it to onBack.
    BackHandler { favoritosOnBack(onBack) }

    Box(
        modifier = Modifier.fillMaxSize().background(androidx.compose.ui.graphics.Color.Black)
    ) {
        // Exactly one of four branches shows: loading, empty, portrait grid, or the landscape
        // layout in every other orientation.
        if (isLoading) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = primaryColor)
        } else if (favoritesList.isEmpty()) {
            // Pantalla Vacía
            Box(modifier = Modifier.fillMaxWidth().padding(20.dp).zIndex(10f), contentAlignment = Alignment.TopStart) {
                IconButton(onClick = onBack) {
                    Icon(Icons.Default.ArrowBack, contentDescription = "Volver", tint = androidx.compose.ui.graphics.Color.White)
                }
            }
            Text(
                text = "Aún no has agregado nada a tus favoritos.",
                modifier = Modifier.align(Alignment.Center),
                color = androidx.compose.ui.graphics.Color.Gray,
                fontSize = 18.sp
            )
        } else if (isPortrait) {
            // Fondo Dinámico
            val displayMovie = favoritesList.firstOrNull()
            // Portrait does not track focus, so the dimmed backdrop always shows the first, newest
            // favourite. Its fondo is used when non-empty, otherwise its poster, so both a null
            // and an empty fondo fall back to the poster.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(displayMovie?.movie?.fondo?.ifEmpty { null } ?: displayMovie?.movie?.poster)
                    .crossfade(500)
                    .build(),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                alpha = 0.2f
            )

            // Drawn after the backdrop inside the same Box, so the header and grid sit on top of
            // the dimmed image.
            Column(
                modifier = Modifier.fillMaxSize().padding(horizontal = 20.dp, vertical = 25.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // HEADER MINIMALISTA
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        IconButton(onClick = onBack) {
                            Icon(Icons.Default.ArrowBack, contentDescription = "Volver", tint = androidx.compose.ui.graphics.Color.White)
                        }
                        Text(
                            text = "Mis Favoritos",
                            color = androidx.compose.ui.graphics.Color.White,
                            fontSize = 22.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }

                    // LOGO
                    Image(
                        painter = painterResource(id = R.drawable.logo),
                        contentDescription = "Logo",
                        modifier = Modifier.height(35.dp),
                        contentScale = ContentScale.Fit
                    )
                }

                Spacer(modifier = Modifier.height(20.dp))

                // GRILLA DE PELÍCULAS
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = 80.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // The colour is passed as the Long form of its packed value, and
                    // populateFavoritesGrid rebuilds the same Color from those bits with toULong.
                    populateFavoritesGrid(favoritesState, primaryColor.value.toLong(), onItemClick, this)
                }
            }
        } else {
            // Botón Volver
            Box(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(start = 40.dp, top = 30.dp)
                    .zIndex(10f)
            ) {
                // The Row is made focusable and given backButtonRequester so a remote or D-pad can
                // reach it. Clicks go through invokeOnClickAction, which simply calls onBack.
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .clickable { invokeOnClickAction(onBack) }
                        .focusable(enabled = true)
                        .focusRequester(backButtonRequester)
                        .padding(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(Icons.Default.ArrowBack, contentDescription = "Volver", tint = Color.White)
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = "Volver",
                        color = Color.White,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // Fondo del elemento enfocado (fondo vacío -> póster)
            Box(modifier = Modifier.fillMaxSize()) {
                // Follows focusedItem, so moving focus along the row swaps this backdrop with a
                // 500 ms crossfade. An empty or null fondo falls back to the poster.
                val backdrop = focusedItem?.movie?.fondo?.takeIf { it.isNotEmpty() } ?: focusedItem?.movie?.poster
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(backdrop)
                        .crossfade(500)
                        .build(),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    alpha = 0.45f
                )
            }

            // Degradados sobre el fondo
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
            // Together with the vertical gradient just before it, this darkens the bottom and the
            // left side of the backdrop. The left edge is 95 percent black and fully clear from 70
            // percent of the width onward, which is where the details column sits.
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

            // LOGO
            Image(
                painter = painterResource(id = R.drawable.logo),
                contentDescription = "Logo",
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 25.dp, end = 40.dp)
                    .height(45.dp),
                contentScale = ContentScale.Fit
            )

            // The details panel and the poster row each take weight 1f, so they split the height
            // below the overlays evenly.
            Column(modifier = Modifier.fillMaxSize()) {
                // Detalles del elemento enfocado
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .padding(start = 50.dp, top = 30.dp, end = 50.dp, bottom = 20.dp),
                    verticalArrangement = Arrangement.Bottom
                ) {
                    // A non-empty logo URL is drawn as an image instead of the title text; a null
                    // or empty logo falls back to titulo_latino, or to an empty string.
                    val logo = focusedItem?.movie?.logo
                    if (!logo.isNullOrEmpty()) {
                        AsyncImage(
                            model = focusedItem?.movie?.logo,
                            contentDescription = focusedItem?.movie?.titulo_latino,
                            modifier = Modifier
                                .height(90.dp)
                                .widthIn(max = 350.dp)
                                .padding(bottom = 12.dp),
                            alignment = Alignment.CenterStart,
                            contentScale = ContentScale.Fit
                        )
                    } else {
                        Text(
                            text = focusedItem?.movie?.titulo_latino ?: "",
                            modifier = Modifier.padding(bottom = 12.dp),
                            color = Color.White,
                            fontSize = 34.sp,
                            fontWeight = FontWeight.ExtraBold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }

                    Row(
                        modifier = Modifier.padding(bottom = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Like the poster badge, this shows SERIE only for the type "serie" and
                        // PELÍCULA for everything else, including when nothing is focused.
                        Box(
                            modifier = Modifier
                                .background(primaryColor.copy(alpha = 0.2f), RoundedCornerShape(4.dp))
                                .border(1.dp, primaryColor, RoundedCornerShape(4.dp))
                                .padding(horizontal = 8.dp, vertical = 4.dp)
                        ) {
                            Text(
                                text = if (focusedItem?.type == "serie") "SERIE" else "PELÍCULA",
                                color = primaryColor,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Black
                            )
                        }
                        Spacer(modifier = Modifier.width(15.dp))

                        // The year and its trailing spacer are both left out when the year is null
                        // or empty, so no gap is left behind.
                        val anio = focusedItem?.movie?.anio
                        if (!anio.isNullOrEmpty()) {
                            Text(
                                text = focusedItem?.movie?.anio ?: "",
                                color = primaryColor,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.Bold
                            )
                            Spacer(modifier = Modifier.width(15.dp))
                        }

                        val clasificacion = focusedItem?.movie?.clasificacion
                        // The rating-class chip is hidden for null, empty or the literal "N/A", so
                        // only real values are shown.
                        if (!clasificacion.isNullOrEmpty() && focusedItem?.movie?.clasificacion != "N/A") {
                            Box(
                                modifier = Modifier
                                    .background(Color.White.copy(alpha = 0.2f), RoundedCornerShape(4.dp))
                                    .padding(horizontal = 8.dp, vertical = 4.dp)
                            ) {
                                Text(
                                    text = focusedItem?.movie?.clasificacion ?: "NR",
                                    color = Color.White,
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                            Spacer(modifier = Modifier.width(15.dp))
                        }

                        val rating = focusedItem?.movie?.rating
                        // Both a null rating and the string "0.0" display as "★ N/A"; any other
                        // string is shown as is, so "7.5" becomes "★ 7.5".
                        val ratingText = if (rating != null && rating != "0.0") rating else "N/A"
                        Text(
                            text = "★ $ratingText",
                            color = Color(0xFFFFC107),
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }

                    // Setting minLines and maxLines both to 4 fixes the synopsis at four lines.
                    // The panel therefore keeps its height while focus moves between favourites
                    // with shorter or longer text.
                    Text(
                        text = focusedItem?.movie?.sinopsis ?: "Sin sinopsis disponible.",
                        modifier = Modifier.fillMaxWidth(0.55f),
                        color = Color.White.copy(alpha = 0.85f),
                        fontSize = 15.sp,
                        lineHeight = 22.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 4,
                        minLines = 4
                    )
                }

                // The list state drives the snap fling behaviour created below; both live inside
                // this branch, so they are recreated if the layout switches to portrait and back.
                val listState = rememberLazyListState()
                // Focus requesters for indexes 1 and up are created on demand by
                // populateFavoritesRow and kept here by index; index 0 always uses
                // firstFocusRequester instead.
                val itemFocusRequesters = remember { mutableStateMapOf<Int, FocusRequester>() }

                // Lista horizontal de favoritos
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .graphicsLayer(clip = false)
                        .padding(bottom = 12.dp)
                ) {
                    // Header for the row, with the title on the left and the position counter on
                    // the right.
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 50.dp, vertical = 5.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Bottom
                    ) {
                        Text(
                            text = "Mi Lista de Favoritos",
                            color = Color.White,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Row(
                            modifier = Modifier
                                .background(Color.Transparent)
                                .padding(horizontal = 8.dp, vertical = 4.dp)
                        ) {
                            // itemCount is 1-based and set from the focused poster's index, so
                            // focusing the third poster out of 12 reads "3 / 12".
                            Text(
                                text = itemCount.toString(),
                                color = Color.White,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold
                            )
                            Text(
                                text = " / ${favoritesList.size}",
                                color = Color.Gray,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }

                    // Flings on the row come to rest aligned to an item instead of stopping
                    // partway between posters.
                    val snapBehavior = rememberSnapFlingBehavior(listState)
                    // clip is turned off on the row and its parent column, so a focused poster
                    // scaled to 108 percent is not cut at the row's edges. The large end padding
                    // lets the last posters scroll well away from the right edge.
                    LazyRow(
                        modifier = Modifier.fillMaxWidth().graphicsLayer(clip = false),
                        state = listState,
                        contentPadding = PaddingValues(start = 50.dp, top = 10.dp, end = 250.dp, bottom = 10.dp),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        flingBehavior = snapBehavior
                    ) {
                        // Passes the state holders themselves, so a poster's focus callback
                        // updates focusedItem and itemCount here. That in turn recomposes the
                        // details panel and the counter.
                        populateFavoritesRow(favoritesState, itemFocusRequesters, primaryColor.value.toLong(), firstFocusRequester, onItemClick, itemCountState, focusedState, this)
                    }

                    // Absorbs the leftover height of this half, keeping the header and row at its
                    // top.
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * Hands the animated State object, not its current value, together with the layer scope to
 * scaleLayer, and returns whatever that call returns.
 */
fun applyPosterScale(scale: State<Float>, scope: GraphicsLayerScope): Any = scaleLayer(scale, scope)

/** The portrait grid: one FavoriteGridItemContent a favourite, keyed by its cve. */
fun populateFavoritesGrid(favorites: MutableState<List<FavoriteItem>>, color: Long, onItemClick: (MovieItem, String) -> Unit, scope: LazyGridScope): Any {
    // Reads the current list once; the grid's keys and the content built next both index into this
    // same snapshot.
    val items = favorites.value
    // The Long argument holds the bits of Color.value, so toULong restores the exact colour the
    // caller started with.
    val content = FavoriteGridItemContent(items, Color(color.toULong()), onItemClick)
    // Keys come from each favourite's cve, so they must be unique within the list, because lazy
    // layouts reject a key that is used twice. Each cell calls the prepared content with the item
    // scope and the cell index.
    scope.items(items.size, key = { getFavoriteKey(items[it]) }) { content(this, it) }
    return Unit
}

/**
 * The grid key is the movie's cve, which keeps each cell's state tied to the same favourite when
 * the list changes order.
 */
fun getFavoriteKey(item: FavoriteItem): Any = item.movie.cve

/**
 * The row key is the cve alone, whatever the index, so a favourite keeps its item state if its
 * position in the row shifts.
 */
fun getFavoriteRowKey(index: Int, item: FavoriteItem): Any = item.movie.cve

/**
 * Kotlin code calls this as favoritosOnBack, while on the JVM it is exposed as invokeOnBack; it
 * calls onBack and returns its result.
 */
@JvmName("invokeOnBack")
fun favoritosOnBack(onBack: () -> Unit): Any = onBack()

/**
 * Calls the given action and returns its result as Any.
 */
fun invokeOnClickAction(onClick: () -> Unit): Any = onClick()

/** The landscape row: one poster a favourite; focus shows it in the details panel and its place in the counter. */
fun populateFavoritesRow(favorites: MutableState<List<FavoriteItem>>, itemFocusRequesters: SnapshotStateMap<Int, FocusRequester>, color: Long, firstFocusRequester: FocusRequester, onItemClick: (MovieItem, String) -> Unit, itemCountState: MutableIntState, focusedState: MutableState<FavoriteItem?>, scope: LazyListScope): Any {
    // Rebuilds the caller's colour from the bits carried in the Long, the same way the grid helper
    // does.
    val primaryColor = Color(color.toULong())
    val favoritesList = favorites.value
    // These delegates write through to the screen's own holders, so assignments inside the focus
    // callbacks change FavoritosScreen's state directly.
    var focusedItem by focusedState
    var itemCount by itemCountState
    scope.itemsIndexed(
        items = favoritesList,
        key = { index, favData -> getFavoriteRowKey(index, favData) }
    ) { index, favData ->
        // El primer elemento recibe el foco automático
        val itemRequester = if (index == 0) {
            // Index 0 shares the requester the screen uses for its one-time automatic focus, so
            // that request lands on the first poster.
            firstFocusRequester
        } else {
            itemFocusRequesters.getOrPut(index) { FocusRequester() }
        }
        // Every poster is a fixed 130 by 195 dp; FavoritePosterItem adds its own focus scale and
        // border on top of that size.
        FavoritePosterItem(
            item = favData,
            borderColor = primaryColor,
            modifier = Modifier
                .width(130.dp)
                .height(195.dp)
                .focusRequester(itemRequester)
                .onFocusChanged { focusState ->
                    if (focusState.isFocused) {
                        // Runs only when focus is gained, not lost, so the panel keeps showing the
                        // last focused favourite after focus moves to the back button.
                        focusedItem = favData
                        // Converts the 0-based index to the counter's 1-based position, so index 0
                        // shows as 1.
                        itemCount = index + 1
                    }
                },
            onClick = {
                onItemClick(favData.movie, favData.type)
            }
        )
    }
    return Unit
}

/**
 * Forwards to FavoritePosterItem after rebuilding the border Color from the bits in the Long.
 */
@Composable
fun favoritePosterItemEntry(item: FavoriteItem, color: Long, modifier: Modifier, onClick: () -> Unit, changed: Int, default: Int): Any =
    FavoritePosterItem(item, Color(color.toULong()), modifier, onClick)

/**
 * Opts into the experimental foundation API that FavoritosScreen requires, and forwards the
 * profile and both callbacks to it.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun favoritosScreenEntry(profileId: String, onItemClick: (MovieItem, String) -> Unit, onBack: () -> Unit, changed: Int, default: Int): Any =
    FavoritosScreen(profileId, onItemClick, onBack)
