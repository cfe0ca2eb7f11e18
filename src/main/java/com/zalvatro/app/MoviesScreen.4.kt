package com.zalvatro.app

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.zalvatro.v6.network.MovieItem
import androidx.compose.foundation.shape.RoundedCornerShape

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

private fun isNearEndOfList(listState: LazyListState, items: MutableState<List<MovieItem>>): Boolean {
    val lastVisibleItem = listState.layoutInfo.visibleItemsInfo.lastOrNull()
    // Prefetch trigger: true once the last visible index reaches size - 4. With 20 items this
    // fires at index 16, and on an empty list any visible item (such as the footer) fires it.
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
    // Keys are cve values; LazyRow throws on duplicate keys, so every item in the list must have a
    // distinct cve.
    lazyRowScope.items(currentItems, key = { categoryRowItemKey(it) }) { item ->
        MoviePosterItem(item, accentColor, isExpanded, onClick = { onItemClick(item) })
    }
    // The spinner goes after all posters, so it only shows once the row is scrolled to its end.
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
    val interactionSource = remember { MutableInteractionSource() }
    val focusedState = interactionSource.collectIsFocusedAsState()
    val scaleState = animateFloatAsState(if (isFocusedValue(focusedState)) 1.08f else 1.0f, tween(150), label = "")
    // At alpha 0 the border is still drawn but invisible, so focusing changes no size.
    val alphaState = animateFloatAsState(if (isFocusedValue(focusedState)) 1.0f else 0.0f, tween(150), label = "")
    // Watched fraction, read from the saved resume position and duration
    val progress = if (showProgress) {
        val prefs = LocalContext.current.getSharedPreferences("SuperTV_Prefs", 0)
        val resumePos = prefs.getLong("resume_pos_default_${movie.cve}", 0L)
        val duration = prefs.getLong("duration_default_${movie.cve}", 0L)
        // The duration > 0 check avoids dividing by zero for titles never played. For example,
        // 30000 / 120000 gives 0.25. The coerce keeps the fraction at 1 when the saved position
        // runs past the duration.
        if (duration > 0) (resumePos.toFloat() / duration.toFloat()).coerceIn(0f, 1f) else 0f
    } else 0f
    Box(
        modifier = modifier.width(115.dp).height(170.dp)
            .graphicsLayer { applyScale(scaleState, this) }.clip(RoundedCornerShape(8.dp))
            .background(Color(0xFF1A1A1A))
            .border(2.dp, Color.White.copy(alpha = alphaValue(alphaState)), RoundedCornerShape(8.dp))
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick).focusable(interactionSource = interactionSource),
    ) {
        AsyncImage(model = coil.request.ImageRequest.Builder(LocalContext.current).data(movie.poster).crossfade(true).build(), contentDescription = movie.titulo_latino, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        // Hides the bar for tiny progress: 1 second watched of 100 gives 0.01, so no bar.
        if (showProgress && progress > 0.02f) {
            Box(modifier = Modifier.align(androidx.compose.ui.Alignment.BottomStart).fillMaxWidth(progress).height(4.dp).background(Color.Red))
        }
    }
}
