/*
 * Searches by title with two input modes chosen by orientation. Portrait uses a text field with
 * the system keyboard and a three-column result grid. Other orientations use an on-screen key grid
 * beside a four-column result grid. Both modes write the same query state, and a LaunchedEffect
 * keyed on it trims the text, calls searchContent with the URL from searchUrl, and fills the
 * results and the not-found text. Colours reach the grid helpers as the packed Long of a Color and
 * are rebuilt with Color(color.toULong()). Keys and cards grow while focused, through scaleLayer.
 */
package com.zalvatro.app

import android.content.res.Configuration
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.zalvatro.v6.network.ApiConstants
import com.zalvatro.v6.network.RetrofitClient
import com.zalvatro.v6.network.SearchResponse
import com.zalvatro.v6.network.SearchResultItem
import java.net.URLEncoder

/** The on-screen keyboard: letters, digits, then the space and delete keys (two cells each). */
private val KEYS = ('A'..'N').map { it.toString() } + "Ñ" + ('O'..'Z').map { it.toString() } +
    ('0'..'9').map { it.toString() } + listOf("ESPACIO", "BORRAR")

/** The search endpoint on the API's base, with the query encoded. */
fun searchUrl(query: String): String = "${ApiConstants.BASE_URL}buscar.php?query=${URLEncoder.encode(query, "UTF-8")}"

/**
 * Search by title, starting from initialQuery. Phones type in a text field with the system keyboard;
 * TVs on the on-screen keyboard. Each change of the query asks the server again; when nothing is
 * found the server's description says so. A result goes to onResultClick.
 */
@Composable
fun BuscarScreen(initialQuery: String, onBack: () -> Unit, onResultClick: (SearchResultItem) -> Unit) {
    val celeste = Color(0xFF00E5FF)
    val isPortrait = LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT
    val keyboardController = LocalSoftwareKeyboardController.current
    // Starts from initialQuery, so the first search runs as soon as the screen opens if that query
    // is not blank.
    val query = remember { mutableStateOf(initialQuery) }
    val results = remember { mutableStateOf<List<SearchResultItem>>(emptyList()) }
    // Null hides the status line. It holds the server's description only when there are no
    // results.
    val notFound = remember { mutableStateOf<String?>(null) }
    // The system back and the back arrow behave the same way: the keyboard hides first, then
    // onBack runs.
    BackHandler { hideKeyboardAndInvoke(keyboardController, onBack) }

    // Keyed on the raw query, so every edit, typed or from a key, restarts the search.
    LaunchedEffect(query.value) {
        // Trimming makes a blank query such as two spaces empty, so no request is made. Example:
        // "a b " is searched as "a b".
        val q = query.value.trim()
        val response: SearchResponse? =
            if (q.isEmpty()) null else try { RetrofitClient.api.searchContent(searchUrl(q)) } catch (e: Exception) { null }
        results.value = response?.results.orEmpty()
        // Example: an empty list with a description shows that description, while a reply with
        // three results shows no status at all.
        notFound.value = response?.status_description?.takeIf { results.value.isEmpty() }
    }

    val status: @Composable () -> Unit = {
        notFound.value?.let { Text(it, color = Color.White.copy(alpha = 0.7f), fontSize = 16.sp, modifier = Modifier.padding(vertical = 12.dp)) }
    }
    // Phones get 16 dp of padding and other orientations 32 dp.
    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF010410)).padding(if (isPortrait) 16.dp else 32.dp)) {
        if (isPortrait) {
            Column {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = { hideKeyboardThenInvoke(keyboardController, onBack) }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver", tint = Color.White)
                    }
                    OutlinedTextField(
                        value = query.value,
                        onValueChange = { updateSearchQuery(query, it) },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("Buscar películas y series") },
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White, focusedBorderColor = celeste),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        keyboardActions = KeyboardActions(onSearch = { hideKeyboardOnAction(keyboardController, this) })
                    )
                }
                status()
                LazyVerticalGrid(columns = GridCells.Fixed(3), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Passes the colour as its packed Long, and populateResultsGrid rebuilds the
                    // same Color from it.
                    populateResultsGrid(results, celeste.value.toLong(), keyboardController, onResultClick, this)
                }
            }
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(32.dp)) {
                LazyVerticalGrid(columns = GridCells.Fixed(6), modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Example: from "AB", BORRAR gives "A" and ESPACIO gives "AB ". Each change
                    // restarts the search.
                    populateKeyGrid(query, celeste.value.toLong(), { applyKeyInput(query, it) }, this)
                }
                Column(modifier = Modifier.weight(1.6f)) {
                    status()
                    // Read once here, so the count, the keys, the spans and the content all index
                    // the same list. The key lambda casts each item back to SearchResultItem.
                    val items: List<Any?> = results.value
                    LazyVerticalGrid(columns = GridCells.Fixed(4), horizontalArrangement = Arrangement.spacedBy(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                        val content = SearchGridItemContentAlt(items, celeste, onResultClick)
                        // Every result takes one of the four columns.
                        items(
                            items.size,
                            key = SearchGridKeyLambdaAlt({ getSearchResultKey(it as SearchResultItem) }, items),
                            span = SearchGridSpanLambdaAlt({ _, _ -> GridItemSpan(1) }, items),
                            contentType = SearchGridContentTypeLambdaAlt(SearchGridDefaultContentTypeAlt, items)
                        ) { content(this, it) }
                    }
                }
            }
        }
    }
}

/** The query as it is typed above the keys, then one key a cell; a key hands its text to onKey. */
fun populateKeyGrid(query: MutableState<String>, color: Long, onKey: (String) -> Unit, scope: LazyGridScope): Any {
    // The first item spans the whole row and shows the query, or "Buscar" in grey while the query
    // is empty, cut to one line with an ellipsis.
    scope.item(span = { GridItemSpan(maxLineSpan) }) {
        Text(query.value.ifEmpty { "Buscar" }, color = if (query.value.isEmpty()) Color.Gray else Color.White, fontSize = 22.sp,
            maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(bottom = 12.dp))
    }
    // Each key is keyed by its own text, which is unique in KEYS. Texts longer than one character
    // take two cells, and Ñ is a single character, so it takes one. The 37 one-cell keys fill six
    // rows of six with one left over, and that key, ESPACIO and BORRAR fill five cells of the
    // seventh row.
    scope.items(KEYS.size, key = { KEYS[it] }, span = { GridItemSpan(if (KEYS[it].length > 1) 2 else 1) }) {
        KeyboardKey(KEYS[it], Color(color.toULong())) { onKey(KEYS[it]) }
    }
    return Unit
}

/** A key of the on-screen keyboard: BORRAR deletes the last character, ESPACIO adds a space, any other key its text. */
fun applyKeyInput(query: MutableState<String>, key: String): Any {
    // BORRAR on an empty query keeps it empty, because dropLast(1) on "" returns "".
    query.value = when (key) {
        "BORRAR" -> query.value.dropLast(1)
        "ESPACIO" -> query.value + " "
        else -> query.value + key
    }
    return Unit
}

fun updateSearchQuery(query: MutableState<String>, text: String): Any {
    query.value = text
    return Unit
}

/** The result cards of the phone's grid: a tap hides the system keyboard, then opens the result. */
fun populateResultsGrid(results: MutableState<List<SearchResultItem>>, color: Long, keyboardController: SoftwareKeyboardController?, onResultClick: (SearchResultItem) -> Unit, scope: LazyGridScope): Any {
    // The items are read once, so the count, keys and content of this grid index the same snapshot
    // of results.
    val items: List<Any?> = results.value
    val content = SearchGridItemContent(items, Color(color.toULong()), keyboardController, onResultClick)
    scope.items(
        items.size,
        key = SearchGridKeyLambda({ getResultItemKey(it as SearchResultItem) }, items),
        span = SearchGridSpanLambda({ _, _ -> GridItemSpan(1) }, items),
        contentType = SearchGridContentTypeLambda(SearchGridDefaultContentType, items)
    ) { content(this, it) }
    return Unit
}

/** A result's key in a grid: movies and series may share an id, so the type is part of it. */
fun getResultItemKey(item: SearchResultItem): Any = "${item.type}_${item.id}"

/**
 * Both grids build their keys the same way.
 */
fun getSearchResultKey(item: SearchResultItem): Any = getResultItemKey(item)

/**
 * The keyboard is hidden before the action runs, so it is not left open over whatever the action
 * shows. With a null controller, only the action runs.
 */
fun hideKeyboardThenInvoke(keyboardController: SoftwareKeyboardController?, action: () -> Unit): Any {
    keyboardController?.hide()
    action()
    return Unit
}

fun hideKeyboardAndInvoke(keyboardController: SoftwareKeyboardController?, action: () -> Unit): Any = hideKeyboardThenInvoke(keyboardController, action)

/** The search key of the system keyboard: the results are already there, so it only hides the keyboard. */
fun hideKeyboardOnAction(keyboardController: SoftwareKeyboardController?, scope: KeyboardActionScope): Any {
    keyboardController?.hide()
    return Unit
}

/**
 * Returns whatever onClick returns, as Any.
 */
fun invokeClick(onClick: () -> Unit): Any = onClick()

/** A focused key or card grows a little. */
fun updateScaleOnFocus(scale: State<Float>, scope: GraphicsLayerScope): Any = scaleLayer(scale, scope)

@Composable
fun KeyboardKey(text: String, color: Color, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val focused = remember { mutableStateOf(false) }
    // Focus animates the scale toward 1.1. The key also turns to black text on the given colour.
    val scale = animateFloatAsState(if (focused.value) 1.1f else 1f, label = "keyScale")
    Text(
        text,
        color = if (focused.value) Color.Black else Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        modifier = modifier
            .graphicsLayer { updateScaleOnFocus(scale, this) }
            .clip(RoundedCornerShape(6.dp))
            .background(if (focused.value) color else Color.White.copy(alpha = 0.1f))
            .onFocusChanged { focused.value = it.isFocused }
            .clickable { invokeClick(onClick) }
            .padding(vertical = 6.dp)
    )
}

/** A result: its poster, title and year; the focused one is framed in celeste. */
@Composable
fun SearchResultCard(item: SearchResultItem, celeste: Color, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val focused = remember { mutableStateOf(false) }
    // A focused card grows to 1.05, less than a key does.
    val scale = animateFloatAsState(if (focused.value) 1.05f else 1f, label = "cardScale")
    Column(
        modifier = modifier
            .graphicsLayer { updateScaleOnFocus(scale, this) }
            .clip(RoundedCornerShape(8.dp))
            .border(if (focused.value) 3.dp else 0.dp, if (focused.value) celeste else Color.Transparent, RoundedCornerShape(8.dp))
            .background(Color(0xFF1E1E1E))
            .onFocusChanged { focused.value = it.isFocused }
            .clickable { invokeClick(onClick) }
    ) {
        // The poster keeps a 0.68 width-to-height box and is cropped to fill it.
        AsyncImage(model = item.poster, contentDescription = null, modifier = Modifier.fillMaxWidth().aspectRatio(0.68f), contentScale = ContentScale.Crop)
        Spacer(modifier = Modifier.height(4.dp))
        Text(item.title, color = Color.White, fontSize = 14.sp, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(horizontal = 6.dp))
        // A missing year shows an empty line, so cards with and without a year keep the same text
        // rows.
        Text(item.release_year?.toString() ?: "", color = Color.Gray, fontSize = 12.sp, modifier = Modifier.padding(start = 6.dp, end = 6.dp, bottom = 6.dp))
    }
}

@Composable
fun keyboardKeyLambda(text: String, color: Long, modifier: Modifier, onClick: () -> Unit, changed: Int, default: Int): Any =
    KeyboardKey(text, Color(color.toULong()), modifier, onClick)

@Composable
fun searchResultCardLambda(item: SearchResultItem, color: Long, modifier: Modifier, onClick: () -> Unit, changed: Int, default: Int): Any =
    SearchResultCard(item, Color(color.toULong()), modifier, onClick)

@Composable
fun buscarScreenLambda(initialQuery: String, onBack: () -> Unit, onResultClick: (SearchResultItem) -> Unit, changed: Int): Any =
    BuscarScreen(initialQuery, onBack, onResultClick)
