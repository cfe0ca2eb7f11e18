package com.zalvatro.app

import android.content.Context
import android.util.Log
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.zalvatro.v6.network.MovieCategory
import com.zalvatro.v6.network.MovieItem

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
    // This is remembered without a key, so a later change to category.peliculas is not picked up.
    val moviesList = remember { mutableStateOf(category.peliculas ?: emptyList()) }
    val listState = rememberLazyListState()
    // Page 1 is the list passed in with category, so the first load asks for page 2.
    val currentPage = remember { mutableIntStateOf(1) }
    val isLoading = remember { mutableStateOf(false) }
    val hasMore = remember { mutableStateOf(true) }
    // Becomes true once the last visible index is within 4 of the end. With 20 items, that happens
    // at index 16. derivedStateOf only signals when this boolean changes, not on every scroll.
    val shouldLoadMore = remember { derivedStateOf { val lastVisibleItem = listState.layoutInfo.visibleItemsInfo.lastOrNull(); lastVisibleItem != null && lastVisibleItem.index >= moviesList.value.size - 4 } }
    // Runs only when shouldLoadMore flips. The isLoading and hasMore checks stop overlapping and
    // further requests. An empty or null page ends paging for good. The page number is raised
    // before the request, and a caught exception only logs. New items are appended, so cve must
    // stay unique across all pages because it is the item key.
    LaunchedEffect(shouldLoadMore.value) { if (shouldLoadMore.value && !isLoading.value && hasMore.value) { isLoading.value = true; currentPage.intValue++; try { val result = ApiClient.getSeries(currentPage.intValue); if (result?.data?.isNotEmpty() == true) moviesList.value = moviesList.value + result.data!! else hasMore.value = false } catch (e: Exception) { Log.e("IPTV_MOBILE", "Error paginando mobile: ${e.message}") }; isLoading.value = false } }
    LazyRow(state = listState, contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.fillMaxWidth()) { items(items = moviesList.value, key = { it.cve }) { serie -> SeriePosterItem(serie = serie, accentColor = accentColor, onClick = { onMovieClick(serie) }) }; if (isLoading.value) { item { Box(modifier = Modifier.width(115.dp).height(170.dp).clip(RoundedCornerShape(8.dp)).background(Color(0xFF1A1D23)), contentAlignment = Alignment.Center) { CircularProgressIndicator(modifier = Modifier.size(32.dp), color = accentColor) } } }
}
}

@Composable
fun SeriePosterItem(
    serie: MovieItem,
    accentColor: Color,
    showProgress: Boolean = false,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // Both clickable and focusable share this source, so focus drives the scale and the border
    // glow.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()

    val scale by animateFloatAsState(if (isFocused) 1.08f else 1.0f, tween(150), label = "")
    val glow by animateFloatAsState(if (isFocused) 1f else 0f, tween(150), label = "")

    // Watch progress from the saved resume position and duration
    val progress = if (!showProgress) 0f
        else {
            val prefs = LocalContext.current.getSharedPreferences("SuperTV_Prefs", Context.MODE_PRIVATE)
            val pos = prefs.getLong("resume_pos_default_${serie.cve}", 0L)
            val dur = prefs.getLong("duration_default_${serie.cve}", 0L)
            // With pos 30000 and dur 120000 this gives 0.25. A zero duration gives 0 instead of
            // dividing by zero.
            if (dur > 0) (pos.toFloat() / dur).coerceIn(0f, 1f) else 0f
        }

    // Scaling comes before clip and border, so the rounded outline grows with the card.
    Box(
        modifier = modifier
            .width(115.dp)
            .height(170.dp)
            .graphicsLayer { scaleX = scale; scaleY = scale }
            .clip(RoundedCornerShape(8.dp))
            .background(Color(0xFF1A1A1A))
            .border(2.dp, Color.White.copy(alpha = glow), RoundedCornerShape(8.dp))
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .focusable(interactionSource = interactionSource)
    ) {
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(serie.poster)
                .crossfade(true)
                .build(),
            contentDescription = serie.titulo_latino,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // Progress of 2% or less draws no bar.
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
