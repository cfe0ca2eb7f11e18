/*
 * Renders one LazyColumn item of a movie detail screen: a bordered poster, a logo image or title
 * text, a centered row of metadata, four action buttons and the decoded synopsis. The class holds
 * the movie, the display strings, the callbacks and several MutableState holders supplied by the
 * caller. The download and favorite helpers get these holders passed in, so whatever they write
 * lands in state the caller can read back. Calling the instance inside an item block emits these
 * composables in order.
 */
package com.zalvatro.v6

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.work.WorkInfo
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.zalvatro.app.DetailMenuButton
import com.zalvatro.app.decodeHtmlText
import com.zalvatro.app.formatDuration
import com.zalvatro.app.onDownloadClick
import com.zalvatro.app.onPlayOfflineClick
import com.zalvatro.app.onPlayOnlineClick
import com.zalvatro.app.onPreferenceToggleClick
import com.zalvatro.v6.network.MovieItem

// ==========================================
// RENDERIZADOR DE UI LAZYCOLUMN
// ==========================================

internal class MovieDetailsItemContent(
    private val movie: MovieItem,
    private val celeste: Color,
    private val mainButtonText: String,
    private val onPlay: (MovieItem, Boolean) -> Unit,
    private val downloadText: String,
    private val context: Context,
    private val favPrefs: SharedPreferences,
    private val favDataPrefs: SharedPreferences,
    private val onAddToList: (MovieItem) -> Unit,
    private val workInfoList: MutableState<List<WorkInfo>>,
    private val isDownloaded: MutableState<Boolean>,
    private val isDownloading: MutableState<Boolean>,
    private val isFavoriteLocal: MutableState<Boolean>
) {
    /** MovieDetallesScreenKt.onDownloadClick with this item's states. */
    private val onDownloadClick: (MovieItem) -> Unit = {
        item: MovieItem -> com.zalvatro.app.onDownloadClick(context, item, workInfoList, isDownloaded, isDownloading)
    }

    /**
     * Hands both preference stores, the add-to-list callback and isFavoriteLocal to
     * onPreferenceToggleClick. The favorites button label is read from isFavoriteLocal.value, so
     * the label changes only when that helper updates the state.
     */
    private fun toggleFavorite(
        item: MovieItem
    ) {
        onPreferenceToggleClick(favPrefs, item, favDataPrefs, onAddToList, isFavoriteLocal)
    }


    /**
     * The operator form lets the caller write content(this) inside an item block. The scope
     * parameter is never read.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The poster takes half the width, and aspectRatio 0.6666667 makes height equal width
        // divided by that ratio. For example, 180dp wide gives 270dp tall, a 2:3 portrait frame.
        // Clip follows border, so the dark background and the cropped image share the same 8dp
        // rounded shape. That background is what shows while the poster loads or if it fails.
        Box(
            modifier = Modifier
                .fillMaxWidth(0.5f)
                .aspectRatio(0.6666667f)
                .border(2.dp, Color.White, RoundedCornerShape(8.dp))
                .clip(RoundedCornerShape(8.dp))
                .background(Color(0xFF151515)),
            contentAlignment = Alignment.TopStart
        ) {
            AsyncImage(model = ImageRequest.Builder(LocalContext.current).data(movie.poster).crossfade(true).build(), contentDescription = movie.titulo_latino, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        Spacer(modifier = Modifier.height(20.dp))
        // A null logo makes the safe call yield null, which is not == true, so it falls through to
        // the title text, as an empty logo does.
        if(movie.logo?.isNotEmpty() == true) {
            AsyncImage(model = ImageRequest.Builder(LocalContext.current).data(movie.logo).crossfade(true).build(), contentDescription = movie.titulo_latino, modifier = Modifier.height(80.dp).fillMaxWidth(), contentScale = ContentScale.Fit, alignment = Alignment.Center)
        } else {
            // When titulo_latino is null, "Sin Título" is shown instead. Long titles stop at two
            // lines with an ellipsis.
            Text(text = movie.titulo_latino ?: "Sin Título", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center, lineHeight = 32.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        Spacer(modifier = Modifier.height(16.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Each metadata element adds its 12dp spacer only when it is shown, so a missing field
            // leaves no gap.
            if(!movie.anio.isNullOrEmpty()) {
                Text(movie.anio, color = celeste, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                Spacer(modifier = Modifier.width(12.dp))
            }
            // An empty result from formatDuration is treated as no duration to display.
            val duration = formatDuration(movie.duracion)
            if (duration.isNotEmpty()) {
                Text(duration, color = Color.White, fontSize = 14.sp)
                Spacer(modifier = Modifier.width(12.dp))
            }
            // "N/A" is hidden as well as null or empty. The condition already rules out null,
            // which the !! below relies on.
            if(!movie.clasificacion.isNullOrEmpty() && movie.clasificacion != "N/A") {
                Box(modifier = Modifier.background(Color.White.copy(alpha = 0.2f), RoundedCornerShape(4.dp)).padding(horizontal = 6.dp, vertical = 2.dp)) {
                    Text(movie.clasificacion!!, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(modifier = Modifier.width(12.dp))
            }
            val rawRating = movie.rating
            // Both a null rating and the exact string "0.0" give an empty string, which hides it.
            // "7.4" becomes "★ 7.4", but "0" or "0.00" would still show, because only "0.0" is
            // compared.
            val ratingFormatted = if (rawRating != null) { if (rawRating == "0.0") "" else "★ $rawRating" } else ""
            if (ratingFormatted.isNotEmpty()) Text(ratingFormatted, color = Color(0xFFFFC107), fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(modifier = Modifier.height(20.dp))
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
            // Both play buttons pass the same onPlay callback, routed through onPlayOnlineClick
            // and onPlayOfflineClick respectively. Download goes through the class-level lambda,
            // and favorites passes its click as the trailing lambda.
            DetailMenuButton(mainButtonText, celeste, true, onClick = { onPlayOnlineClick(onPlay, movie) })
            DetailMenuButton("Tráiler", celeste, true, onClick = { onPlayOfflineClick(onPlay, movie) })
            DetailMenuButton(downloadText, celeste, true, onClick = { onDownloadClick(movie) })
            DetailMenuButton(if (isFavoriteLocal.value) "Quitar de favoritos" else "Agregar a favoritos", celeste, true
            ) { toggleFavorite(movie) }
        }
        Spacer(modifier = Modifier.height(24.dp))
        val rawPlot = movie.sinopsis
        // When decoding yields an empty string, a fixed Spanish fallback message is shown instead.
        val decodedPlot = decodeHtmlText(rawPlot).takeIf { it.isNotEmpty() } ?: "La información de la sinopsis no está disponible para este título."
        Text(text = decodedPlot, modifier = Modifier.fillMaxWidth(), color = Color(0xFFDDDDDD), fontSize = 14.sp, lineHeight = 20.sp, textAlign = TextAlign.Justify)
    }
}
