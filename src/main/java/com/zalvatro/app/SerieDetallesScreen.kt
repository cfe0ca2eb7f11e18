/*
 * Builds a series' detail screen and the pieces it draws, and carries out its actions. Seasons
 * come from loadSeasons into remembered state, and the selected index picks the episode list.
 * episodeItem turns every episode into a MovieItem whose key ties together the resume values in
 * SharedPreferences, the watched mark and the WorkManager tag download_<key>. Downloads go through
 * enqueueEpisodeDownload into one unique WorkManager queue, and each EpisodeItem observes its
 * tag's LiveData so it can turn to downloaded. Most top-level helpers take the states they change
 * as parameters and return Unit typed as Any.
 */
package com.zalvatro.app

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Observer
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import coil.compose.AsyncImage
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.zalvatro.v6.SerieDetallesScreenSingletons
import com.zalvatro.v6.EpisodeItemContent
import com.zalvatro.v6.EpisodeListItemContent
import com.zalvatro.v6.EpisodeNumberComparator
import com.zalvatro.v6.LiveDataObserverDisposable
import com.zalvatro.v6.SeasonItemContent
import com.zalvatro.v6.SeasonNameText
import com.zalvatro.v6.SeasonNumberComparator
import com.zalvatro.v6.SeasonSelectAction
import com.zalvatro.v6.SerieEpisodeClickAction
import com.zalvatro.v6.fetchEpisodeSize
import com.zalvatro.v6.network.EpisodeData
import com.zalvatro.v6.network.MovieItem
import com.zalvatro.v6.network.RetrofitClient
import com.zalvatro.v6.network.VideoItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL

/**
 * A series' details over its backdrop: poster, title, year and synopsis; continue watching, play,
 * season download and favourite; the seasons from temporada.php in number order and the episodes
 * of the chosen one in number order. Portrait lists it all in one column, landscape (TV) shows the
 * seasons beside their episodes. An episode is handed to onEpisodeSelected as an item of its own,
 * keyed ep_<serie>_<temporada>_<capitulo>, and is remembered for the continue-watching button.
 */
@Composable
fun SerieDetallesScreen(serie: MovieItem, profileId: String = "default", isOfflineMode: Boolean = false, onEpisodeSelected: (MovieItem) -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    val celeste = Color(0xFF00E5FF)
    val isPortrait = LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT
    // This file is shared by all profiles. It holds last_ep_<serie> and watched_<key>, and the
    // resume_pos_default_ and duration_default_ values that EpisodeItem reads.
    val prefs = remember { context.getSharedPreferences("SuperTV_Prefs", Context.MODE_PRIVATE) }
    // Favourites are per profile: the file names carry profileId, and both files are opened again
    // when profileId changes.
    val favPrefs = remember(profileId) { context.getSharedPreferences("SuperTV_Favs_$profileId", Context.MODE_PRIVATE) }
    val favDataPrefs = remember(profileId) { context.getSharedPreferences("SuperTV_FavsData_$profileId", Context.MODE_PRIVATE) }
    // null while loadSeasons runs; an empty list when there are no seasons or the load failed. The
    // header shows a different text for each case.
    val seasons = remember(serie.cve) { mutableStateOf<List<SeasonUiModel>?>(null) }
    // Keyed by serie.cve, so opening another series starts again at its first season.
    val selectedSeasonIndex = remember(serie.cve) { mutableIntStateOf(0) }
    // Maps a list index to a focus target. Both maps go to both column builders, and the season
    // map also goes to restoreFocusState.
    val seasonsFocusRequesters = remember { mutableStateMapOf<Int, FocusRequester>() }
    val episodesFocusRequesters = remember { mutableStateMapOf<Int, FocusRequester>() }
    val favoriteFocusRequester = remember { FocusRequester() }
    val playFocusRequester = remember { FocusRequester() }
    // Read once per series from favPrefs. toggleItemPreference changes this state and the file
    // together.
    val isFavorite = remember(serie.cve) { mutableStateOf(favPrefs.getBoolean(serie.cve, false)) }
    val lastEpisode = remember(serie.cve) {
        // The continue point is stored as EpisodeData JSON. With no entry the value is null and
        // the continue button is hidden.
        mutableStateOf(prefs.getString("last_ep_${serie.cve}", null)?.let { Gson().fromJson(it, EpisodeData::class.java) })
    }
    // loadSeasons turns any exception into an empty list, so a failed load shows the no-episodes
    // text instead of staying on the loading text.
    LaunchedEffect(serie.cve) { seasons.value = loadSeasons(serie.cve) }
    BackHandler { runDismissAction(onBack) }
    // One lambda per series. It captures prefs, lastEpisode and the onEpisodeSelected of the
    // composition that created it.
    val playAndSaveEpisode = remember(serie.cve) { episodePlayer(prefs, lastEpisode, onEpisodeSelected) }
    // Empty while loading, when there are no seasons, and when the index is past the end of the
    // list.
    val episodes = seasons.value?.getOrNull(selectedSeasonIndex.intValue)?.episodes.orEmpty()
    // Color.value is a packed ULong. Reinterpreting it as a Long keeps every bit, and SeasonItem
    // and EpisodeItem rebuild the same Color with toULong().
    val colorLong = celeste.value.toLong()

    // Shared by both layouts: it is the top of the portrait list and the first item of the
    // landscape seasons column.
    val header: @Composable () -> Unit = {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                AsyncImage(model = serie.poster, contentDescription = null, modifier = Modifier.width(110.dp).height(160.dp).clip(RoundedCornerShape(8.dp)), contentScale = ContentScale.Crop)
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(serie.titulo_latino, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                    // An empty year and a null rating are dropped. Year "2019" with rating "8.1"
                    // reads "2019   ★ 8.1"; with neither, the line is empty.
                    Text(listOfNotNull(serie.anio.takeIf { it.isNotEmpty() }, serie.rating?.let { "★ $it" }).joinToString("   "), color = Color.LightGray)
                    Text(decodeHtmlText(serie.sinopsis), color = Color.White.copy(alpha = 0.85f), fontSize = 14.sp, maxLines = 5, overflow = TextOverflow.Ellipsis)
                }
            }
            // Shown only when a continue point was stored earlier or set by playing an episode on
            // this screen.
            lastEpisode.value?.let { ep ->
                SerieMenuButton("Continuar T${ep.temporada} E${ep.capitulo}", celeste, ::continueWatchingButtonLayer, onClick = DetailActionHandler(serie, playAndSaveEpisode, lastEpisode, seasons, 0))
            }
            // playFocusRequester is where focus goes when moving down from the back button.
            SerieMenuButton("Reproducir", celeste, ::detailMenuButtonLayer, playFocusRequester, onClick = DetailActionHandler(serie, playAndSaveEpisode, lastEpisode, seasons, 1))
            // Hidden in offline mode, so no download can start from there.
            if (!isOfflineMode) SerieMenuButton("Descargar temporada", celeste, ::detailMenuButtonLayer, onClick = ContextActionHandler(seasons, selectedSeasonIndex, context, serie, if (isPortrait) 1 else 0))
            // Moving down from this button goes to the selected season's requester once seasons
            // exist. If that season has no requester, the button's own requester is used instead.
            SerieMenuButton(
                if (isFavorite.value) "Quitar de favoritos" else "Agregar a favoritos", celeste, ::detailMenuButtonLayer, favoriteFocusRequester,
                Modifier.focusProperties { restoreFocusState(favoriteFocusRequester, seasonsFocusRequesters, seasons, selectedSeasonIndex, this) },
                PreferenceActionHandler(favPrefs, serie, favDataPrefs, isFavorite, 1)
            )
            // Once the seasons are loaded and not empty, no text is shown. The !! is reached only
            // after the null case has been handled.
            when {
                seasons.value == null -> Text("Cargando episodios...", color = Color.LightGray)
                seasons.value!!.isEmpty() -> Text("No hay episodios disponibles", color = Color.LightGray)
            }
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // The backdrop sits at 30% opacity under everything. It falls back to the poster when
        // fondo is empty.
        AsyncImage(model = serie.fondo.takeIf { it.isNotEmpty() } ?: serie.poster, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop, alpha = 0.3f)
        if (isPortrait) {
            // The 64 dp top padding keeps the first item below the back button, which is drawn
            // over the list at the top-left.
            LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(start = 16.dp, top = 64.dp, end = 16.dp, bottom = 32.dp)) {
                item { header() }
                item {
                    Row(Modifier.horizontalScroll(rememberScrollState()).padding(vertical = 16.dp), horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                        // Tapping a name only changes selectedSeasonIndex. The episodes below
                        // follow through the episodes value read above.
                        seasons.value.orEmpty().forEachIndexed { index, season ->
                            Box(Modifier.clickable(onClick = SeasonSelectAction(index, selectedSeasonIndex))) { SeasonNameText(season, index, celeste, selectedSeasonIndex) }
                        }
                    }
                }
                val content = EpisodeListItemContent(episodes, serie, colorLong, prefs, isOfflineMode, playAndSaveEpisode)
                // The keys carry the season index, so a newly selected season's rows are new items
                // and take no remembered state from the previous season. For example, the first
                // episode at index 2 has the key "2_0".
                items(episodes.size, key = { "${selectedSeasonIndex.intValue}_$it" }) { content(this, it) }
            }
        } else {
            // Landscape splits the width 40/60: the header and seasons on the left, the selected
            // season's episodes on the right.
            Row(modifier = Modifier.fillMaxSize().padding(start = 32.dp, top = 56.dp, end = 32.dp), horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                val seasonList = seasons.value.orEmpty()
                val seasonContent = SeasonItemContent(seasonList, seasonsFocusRequesters, colorLong, selectedSeasonIndex, favoriteFocusRequester, episodesFocusRequesters)
                LazyColumn(modifier = Modifier.weight(0.4f), verticalArrangement = Arrangement.spacedBy(8.dp), contentPadding = PaddingValues(bottom = 32.dp)) {
                    item { header() }
                    items(seasonList.size) { seasonContent(this, it) }
                }
                val content = EpisodeItemContent(episodes, episodesFocusRequesters, serie, colorLong, prefs, isOfflineMode, playAndSaveEpisode, seasonsFocusRequesters, selectedSeasonIndex)
                LazyColumn(modifier = Modifier.weight(0.6f), verticalArrangement = Arrangement.spacedBy(12.dp), contentPadding = PaddingValues(bottom = 32.dp)) {
                    items(episodes.size, key = { "${selectedSeasonIndex.intValue}_$it" }) { content(this, it) }
                }
            }
        }
        // Last in the Box, so it is drawn above both layouts.
        IconButton(
            onClick = { runAction(onBack) },
            modifier = Modifier.align(Alignment.TopStart).padding(12.dp).focusProperties { configureFocusProperties(playFocusRequester, this) }
        ) { SerieDetallesScreenSingletons.backIcon() }
    }
}

/** A menu button of the details that grows while focused, through the given graphics layer. */
@Composable
private fun SerieMenuButton(
    text: String, celeste: Color, layer: (State<Float>, GraphicsLayerScope) -> Any, focusRequester: FocusRequester? = null,
    modifier: Modifier = Modifier, onClick: () -> Any?
) {
    // hasFocus is also true when a child inside the Box holds focus, as the DetailMenuButton
    // inside may.
    val focused = remember { mutableStateOf(false) }
    val scale = animateFloatAsState(if (focused.value) 1.04f else 1f, label = "serie_button_scale")
    // The scale State is read inside the graphics layer block, so the animation updates the layer
    // without recomposing the button. The value that layer returns is ignored.
    Box(modifier.onFocusChanged { focused.value = it.hasFocus }.graphicsLayer { layer(scale, this) }) {
        DetailMenuButton(text, celeste, true, focusRequester) { onClick() }
    }
}

/** A season of the details: celeste while selected, filled while focused. */
@Composable
fun SeasonItem(name: String, isSelected: Boolean, celeste: Long, isFocused: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Rebuilds the Color from the packed bits that were passed as a Long.
    val color = Color(celeste.toULong())
    // Starts from isFocused but is remembered without a key, so later values of that argument are
    // ignored; only onFocusChanged changes it.
    val focused = remember { mutableStateOf(isFocused) }
    // Focus wins over selection. A focused season is solid celeste with black text; a selected one
    // has a 20% celeste tint with bold celeste text; any other has a faint white fill.
    Box(
        modifier = modifier
            .onFocusChanged { focused.value = it.isFocused }
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(if (focused.value) color else if (isSelected) color.copy(alpha = 0.2f) else Color.White.copy(alpha = 0.08f))
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 12.dp)
    ) {
        Text(name, color = if (focused.value) Color.Black else if (isSelected) color else Color.White, fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal)
    }
}

@Composable
fun showSeasonItem(title: String, selected: Boolean, color: Long, focused: Boolean, modifier: Modifier, onClick: () -> Unit, changed: Int, default: Int): Any =
    SeasonItem(title, selected, color, focused, modifier, onClick)

/**
 * One episode: its image (TMDB's still, else the series' art), number, name and synopsis, the
 * progress the player saved under its key, the watched mark, and (online) its download with the
 * size that a HEAD request finds. isStandalone: the phone's list, where each episode is a card.
 */
@Composable
fun EpisodeItem(
    serie: MovieItem, ep: EpisodeData, tmdbId: String?, tmdbImageUrl: String, celeste: Long, prefs: SharedPreferences,
    isStandalone: Boolean, isOfflineMode: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit
) {
    val context = LocalContext.current
    val color = Color(celeste.toULong())
    // The episode as its own MovieItem. Its cve (ep_<serie>_<temporada>_<capitulo>) is the key for
    // the watched mark, the resume values, the download flag and the work tag below.
    val item = remember(serie.cve, ep) { episodeItem(serie, ep) }
    // Stays null offline, without a TMDB id, or when the fetch returns null. The image then falls
    // back to tmdbImageUrl and the synopsis to the episode's own.
    val tmdb = produceState<TmdbEpisodeDetails?>(null, tmdbId, ep) {
        if (!isOfflineMode && !tmdbId.isNullOrEmpty()) value = fetchTmdbEpisodeDetails(tmdbId, ep.temporada, ep.capitulo)
    }
    val isWatched = remember(item.cve) { mutableStateOf(prefs.getBoolean("watched_${item.cve}", false)) }
    val workInfos = remember(item.cve) { mutableStateOf<List<WorkInfo>>(emptyList()) }
    // Read once per key from SuperTV_Downloads. After that, only a SUCCEEDED work info turns it
    // true.
    val isDownloaded = remember(item.cve) {
        mutableStateOf(context.getSharedPreferences("SuperTV_Downloads", Context.MODE_PRIVATE).getBoolean("is_downloaded_${item.cve}", false))
    }
    // Turned true only by handleEpisodeItem, and back to false only by the success effect below.
    val isDownloading = remember(item.cve) { mutableStateOf(false) }
    val prefetchSize = remember(item.cve) { mutableStateOf(0L) }
    // Online only. Offline, no work observer is registered and no size is fetched, and the
    // download label is not drawn either.
    if (!isOfflineMode) {
        DisposableEffect(item.cve) { registerEpisodeEffect(context, item.cve, workInfos, this) }
        LaunchedEffect(ep.url_video) { ep.url_video?.let { onIoAnsweredOnMain { fetchEpisodeSize(it, prefetchSize) } } }
    }
    // Runs again for every new list the observer delivers. Any SUCCEEDED entry among the tag's
    // work counts as downloaded.
    LaunchedEffect(workInfos.value) {
        if (workInfos.value.any { it.state == WorkInfo.State.SUCCEEDED }) {
            isDownloaded.value = true
            resetEpisodeFlag(isDownloading)
        }
    }
    // These are plain reads, not state, so a newly saved position shows only when this item
    // recomposes.
    val position = prefs.getLong("resume_pos_default_${item.cve}", 0L)
    val duration = prefs.getLong("duration_default_${item.cve}", 0L)
    val focused = remember { mutableStateOf(false) }
    val scale = animateFloatAsState(if (focused.value) 1.03f else 1f, label = "episode_scale")
    Row(
        modifier = modifier
            .onFocusChanged { focused.value = it.isFocused }
            .graphicsLayer { episodeItemLayer(scale, this) }
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(if (focused.value) color.copy(alpha = 0.25f) else if (isStandalone) Color.White.copy(alpha = 0.08f) else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Box(Modifier.width(if (isStandalone) 130.dp else 180.dp).height(if (isStandalone) 74.dp else 100.dp)) {
            AsyncImage(model = tmdb.value?.imageUrl ?: tmdbImageUrl, contentDescription = null, modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(6.dp)), contentScale = ContentScale.Crop)
            // Drawn only when both values are positive. For example, 600 of 2400 gives 0.25, and a
            // position past the duration is held at 1.
            if (duration > 0 && position > 0) {
                LinearProgressIndicator(progress = { (position.toFloat() / duration).coerceIn(0f, 1f) }, modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(3.dp), color = color)
            }
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // A missing name falls back to "Capítulo <n>", as in "3. Capítulo 3".
            Text("${ep.capitulo}. ${ep.nombre ?: "Capítulo ${ep.capitulo}"}", color = Color.White, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(decodeHtmlText(tmdb.value?.synopsis ?: ep.sinopsis), color = Color.LightGray, fontSize = 13.sp, maxLines = 3, overflow = TextOverflow.Ellipsis)
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                // The watched toggle goes through PreferenceActionHandler, with CW_Movies_default
                // as the continue-watching file.
                Text(
                    if (isWatched.value) "✓ Visto" else "Marcar como visto", color = if (isWatched.value) color else Color.White, fontSize = 13.sp,
                    modifier = Modifier.clickable { PreferenceActionHandler(prefs, item, context.getSharedPreferences("CW_Movies_default", Context.MODE_PRIVATE), isWatched, 0).invoke() }
                )
                if (!isOfflineMode) {
                    // Shows whole mebibytes by integer division: 734003200 bytes shows " (700
                    // MB)", and anything under 1048576 bytes shows " (0 MB)". A size of 0 means
                    // unknown and shows nothing.
                    val size = if (prefetchSize.value > 0) " (${prefetchSize.value / (1024 * 1024)} MB)" else ""
                    Text(
                        (if (isDownloaded.value) "Descargado" else "Descargar") + size, color = Color.White, fontSize = 13.sp,
                        modifier = Modifier.clickable { handleEpisodeItem(context, serie, ep, workInfos, isDownloaded, isDownloading, prefetchSize) }
                    )
                }
            }
        }
    }
}

/** The seasons of a series from temporada.php, each with its episodes; none when it can't be had. */
suspend fun loadSeasons(cveSerie: String): List<SeasonUiModel> = try {
    // Retrofit answers a suspend call on OkHttp's thread; the seasons are set on the main thread.
    withContext(Dispatchers.Main) { RetrofitClient.api.getEpisodes(cveSerie) }.data
        .groupBy { it.temporada?.toIntOrNull() ?: 0 }
        .map { (number, eps) -> SeasonUiModel("Temporada $number", number, eps.sortedWith(EpisodeNumberComparator())) }
        .sortedWith(SeasonNumberComparator())
} catch (e: Exception) {
    // Reached on any exception from the request or its handling, giving the same empty list as a
    // series without episodes. When the load succeeds, episodes whose temporada is missing or not
    // a number are grouped as "Temporada 0".
    emptyList()
}

/** An episode as an item of its own: the series' with the episode's key, title, synopsis and video. */
fun episodeItem(serie: MovieItem, ep: EpisodeData, url: String = ep.url_video ?: "", key: String = "ep_${serie.cve}_${ep.temporada}_${ep.capitulo}") = serie.copy(
    cve = key, titulo_latino = "${serie.titulo_latino} T${ep.temporada} E${ep.capitulo}" + (ep.nombre?.let { " - $it" } ?: ""),
    sinopsis = ep.sinopsis ?: serie.sinopsis, videos = listOf(VideoItem("mp4", url))
)

/** playAndSaveEpisode: remembers the episode as the series' continue point, then hands it on to play. */
fun episodePlayer(prefs: SharedPreferences, lastEpisode: MutableState<EpisodeData?>, onEpisodeSelected: (MovieItem) -> Unit): (EpisodeData, MovieItem) -> Unit = { ep, serie ->
    SerieEpisodeClickAction(ep, serie) { url, key ->
        lastEpisode.value = ep
        // apply writes in the background. lastEpisode is set first, so the continue button changes
        // at once.
        prefs.edit().putString("last_ep_${serie.cve}", Gson().toJson(ep)).apply()
        // The URL and key come from SerieEpisodeClickAction, not from episodeItem's defaults.
        onEpisodeSelected(episodeItem(serie, ep, url, key))
    }.invoke()
}

/** An episode's still and synopsis from TMDB; null when TMDB can't be reached or doesn't know it. */
suspend fun fetchTmdbEpisodeDetails(tmdbId: String, season: String?, episode: String?): TmdbEpisodeDetails? = onIoAnsweredOnMain {
    try {
        // A null season or episode is written into the path as the text "null".
        val conn = URL("https://api.themoviedb.org/3/tv/$tmdbId/season/$season/episode/$episode?language=es-ES").openConnection() as HttpURLConnection
        conn.setRequestProperty("Authorization", "Bearer YOUR_TMDB_API_TOKEN")
        // Any status other than 200 returns null without reading the body.
        if (conn.responseCode != 200) return@onIoAnsweredOnMain null
        val json = JsonParser.parseString(conn.inputStream.bufferedReader().readText()).asJsonObject
        // A JSON null is a JsonNull, not a primitive, so it gives null here instead of throwing.
        val still = json.get("still_path")?.takeIf { it.isJsonPrimitive }?.asString
        val overview = json.get("overview")?.takeIf { it.isJsonPrimitive }?.asString
        // A still path such as "/abc.jpg" becomes the w500 image URL. A blank overview becomes
        // null, so the caller keeps the episode's own synopsis.
        TmdbEpisodeDetails(still?.let { "https://image.tmdb.org/t/p/w500$it" }, overview?.takeIf { it.isNotBlank() })
    } catch (e: Exception) {
        // Connection, parse and cast failures all end as null.
        null
    }
}

/** Runs block on the IO threads and answers on the main thread, where the screen's state is set. */
private suspend fun <T> onIoAnsweredOnMain(block: suspend () -> T): T = withContext(Dispatchers.Main) { withContext(Dispatchers.IO) { block() } }

/** The continue-watching button: the episode last played. */
fun playEpisode(serie: MovieItem, onPlay: (EpisodeData, MovieItem) -> Unit, lastEpisode: MutableState<EpisodeData?>, seasons: MutableState<List<SeasonUiModel>?>): Any {
    // Does nothing when no continue point is stored.
    lastEpisode.value?.let { onPlay(it, serie) }
    return Unit
}

/** Play: the first episode of the first season. */
fun handleItemAction(serie: MovieItem, onPlay: (EpisodeData, MovieItem) -> Unit, lastEpisode: MutableState<EpisodeData?>, seasons: MutableState<List<SeasonUiModel>?>): Any {
    // Does nothing while seasons are loading, when there are none, or when the first season has no
    // episodes.
    seasons.value?.firstOrNull()?.episodes?.firstOrNull()?.let { onPlay(it, serie) }
    return Unit
}

/** Queues one episode for DownloadWorker: id ep_<serie>_<temporada>_<capitulo>, tag download_<id>, series metadata as the offline lists read it. */
fun enqueueEpisodeDownload(context: Context, serie: MovieItem, ep: EpisodeData) {
    // This is the same key that EpisodeItem observes, so the tag download_<key> links this work to
    // that item's LiveData.
    val key = episodeItem(serie, ep).cve
    // A missing season or episode number defaults to "1" in the metadata. The episode image is the
    // series' backdrop, or its poster when there is no backdrop.
    val metadata = mapOf(
        "serie_cve" to serie.cve, "serie_title" to serie.titulo_latino, "serie_poster" to serie.poster, "ep_title" to (ep.nombre ?: ""),
        "ep_season" to (ep.temporada ?: "1"), "ep_number" to (ep.capitulo ?: "1"), "ep_image" to serie.fondo.ifEmpty { serie.poster }, "video_url" to ep.url_video
    )
    val request = OneTimeWorkRequestBuilder<DownloadWorker>()
        .setInputData(workDataOf("video_url" to ep.url_video, "movie_id" to key, "type" to "serie", "metadata" to Gson().toJson(metadata)))
        .addTag("download_$key")
        .build()
    // All downloads share the unique name DownloadQueue. APPEND_OR_REPLACE chains this request
    // after the queued work so downloads run one at a time, and starts a new chain when the
    // previous one failed or was cancelled.
    WorkManager.getInstance(context).enqueueUniqueWork("DownloadQueue", ExistingWorkPolicy.APPEND_OR_REPLACE, request)
}

/** Whether the episode is downloaded, or its download runs or waits (behind others in the queue too). */
private fun isEpisodeQueuedOrDone(context: Context, key: String): Boolean =
    context.getSharedPreferences("SuperTV_Downloads", Context.MODE_PRIVATE).getBoolean("is_downloaded_$key", false) ||
        WorkManager.getInstance(context).getWorkInfosByTag("download_$key").get().any { !it.state.isFinished }

/** Queues every episode of the selected season that has a video and is neither downloaded nor queued. */
fun enqueueSeasonDownloads(seasons: MutableState<List<SeasonUiModel>?>, selectedSeasonIndex: MutableIntState, context: Context, serie: MovieItem): Any {
    // With no selected season, nothing is queued and no toast is shown.
    val season = seasons.value?.getOrNull(selectedSeasonIndex.intValue) ?: return Unit
    // Episodes without video are skipped silently. Each check waits for WorkManager's answer
    // through get() on the calling thread.
    val pending = season.episodes.filter { it.url_video != null && !isEpisodeQueuedOrDone(context, episodeItem(serie, it).cve) }
    pending.forEach { enqueueEpisodeDownload(context, serie, it) }
    // For example, with 8 episodes of which 3 are done or queued, the toast reads "5 episodios de
    // Temporada 1 en la cola de descargas.".
    val text = if (pending.isEmpty()) "${season.name} ya está descargada o en cola." else "${pending.size} episodios de ${season.name} en la cola de descargas."
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    return Unit
}

/** The TV's season download: the season selected in the row. */
fun enqueueSeasonDownloadsFromRow(seasons: MutableState<List<SeasonUiModel>?>, selectedSeasonIndex: MutableIntState, context: Context, serie: MovieItem): Any =
    enqueueSeasonDownloads(seasons, selectedSeasonIndex, context, serie)

/** One episode's download: refused with a toast when it is downloaded or its work runs or waits in the queue. */
fun handleEpisodeItem(
    context: Context, serie: MovieItem, ep: EpisodeData, workInfos: MutableState<List<WorkInfo>>, isDownloaded: MutableState<Boolean>,
    isDownloading: MutableState<Boolean>, prefetchSize: MutableState<Long>
): Any {
    // Running or queued work is checked before the downloaded flag, so an episode still in the
    // queue is refused as in progress.
    val active = workInfos.value.any { !it.state.isFinished }
    when {
        isDownloading.value || active -> Toast.makeText(context, "La descarga ya está en progreso o en cola.", Toast.LENGTH_SHORT).show()
        isDownloaded.value -> Toast.makeText(context, "Este episodio ya está listo para verse offline.", Toast.LENGTH_SHORT).show()
        ep.url_video == null -> Toast.makeText(context, "Este episodio no tiene video.", Toast.LENGTH_SHORT).show()
        else -> {
            enqueueEpisodeDownload(context, serie, ep)
            // Set before WorkManager reports the new work, so a second tap in between is refused.
            isDownloading.value = true
            val size = if (prefetchSize.value > 0) " (${prefetchSize.value / (1024 * 1024)} MB)" else ""
            Toast.makeText(context, "Descargando episodio$size", Toast.LENGTH_SHORT).show()
        }
    }
    return Unit
}

/** Keeps workInfos in step with the downloads of the episode with this key while it shows. */
fun registerEpisodeEffect(context: Context, key: String, workInfos: MutableState<List<WorkInfo>>, scope: DisposableEffectScope): DisposableEffectResult {
    // observeForever is not tied to a lifecycle. The LiveData and observer go into the effect's
    // result, which Compose disposes when the key changes or the item leaves composition.
    val liveData = WorkManager.getInstance(context).getWorkInfosByTagLiveData("download_$key")
    val observer = Observer<List<WorkInfo>> { updateEpisodeInfos(workInfos, it) }
    liveData.observeForever(observer)
    return LiveDataObserverDisposable(liveData, observer)
}

/**
 * Replaces the whole list, which makes EpisodeItem's effect keyed on it run again.
 */
fun updateEpisodeInfos(workInfos: MutableState<List<WorkInfo>>, list: List<WorkInfo>) {
    workInfos.value = list
}

/** The watched mark under watched_<cve>; a watched item leaves the continue-watching rows (cwPrefs). */
fun toggleWatchedPreference(prefs: SharedPreferences, item: MovieItem, cwPrefs: SharedPreferences, isWatched: MutableState<Boolean>): Any {
    // Flips the mark first, then stores the new value.
    isWatched.value = !isWatched.value
    prefs.edit().putBoolean("watched_${item.cve}", isWatched.value).apply()
    if (isWatched.value) {
        // Only marking an item as watched clears the continue-watching keys; unmarking it restores
        // nothing.
        cwPrefs.edit().remove("movie_${item.cve}").remove("type_${item.cve}").remove("time_${item.cve}").remove("duration_${item.cve}").apply()
    }
    return Unit
}

/** The favourite mark, in the files that FavoritosScreen reads, as a series. */
fun toggleItemPreference(favPrefs: SharedPreferences, item: MovieItem, favDataPrefs: SharedPreferences, isFavorite: MutableState<Boolean>): Any {
    isFavorite.value = !isFavorite.value
    favPrefs.edit().putBoolean(item.cve, isFavorite.value).apply()
    if (isFavorite.value) {
        // The item's JSON, the type "serie" and the time in milliseconds are written together, and
        // removing the favourite clears all three.
        favDataPrefs.edit().putString("fav_${item.cve}", Gson().toJson(item)).putString("type_${item.cve}", "serie")
            .putLong("time_${item.cve}", System.currentTimeMillis()).apply()
    } else {
        favDataPrefs.edit().remove("fav_${item.cve}").remove("type_${item.cve}").remove("time_${item.cve}").apply()
    }
    return Unit
}

/** Down from the favourite button: the selected season, once there are seasons. */
fun restoreFocusState(fallback: FocusRequester, seasonsFocusRequesters: Map<Int, FocusRequester>, seasons: MutableState<List<SeasonUiModel>?>, selectedSeasonIndex: MutableIntState, props: FocusProperties): Any {
    // With seasons null or empty, the down target is left unset. A season index without a
    // registered requester falls back to the given button.
    if (!seasons.value.isNullOrEmpty()) props.down = seasonsFocusRequesters[selectedSeasonIndex.intValue] ?: fallback
    return Unit
}

/** Down from the back button: the given button. */
fun configureFocusProperties(requester: FocusRequester, props: FocusProperties): Any {
    props.down = requester
    return Unit
}

fun clearEpisodeState(state: MutableState<EpisodeData?>): Any {
    state.value = null
    return Unit
}

/**
 * EpisodeItem calls this when a download succeeds.
 */
fun resetEpisodeFlag(state: MutableState<Boolean>): Any {
    state.value = false
    return Unit
}

/**
 * These three names all lead to the same scale layer.
 */
fun continueWatchingButtonLayer(scale: State<Float>, scope: GraphicsLayerScope): Any = scaleLayer(scale, scope)

fun detailMenuButtonLayer(scale: State<Float>, scope: GraphicsLayerScope): Any = scaleLayer(scale, scope)

fun episodeItemLayer(scale: State<Float>, scope: GraphicsLayerScope): Any = scaleLayer(scale, scope)

/** A focused control's scale, read in the draw phase: the layer that the screens' focus animations share. */
internal fun scaleLayer(scale: State<Float>, scope: GraphicsLayerScope): Any {
    // Both axes take the same value, scaling about the layer's default transform origin at its
    // centre.
    scope.scaleX = scale.value
    scope.scaleY = scale.value
    return Unit
}

/**
 * Calls onBack and returns its Unit result.
 */
fun runDismissAction(onBack: () -> Unit): Any = onBack()

fun runAction(onAction: () -> Unit): Any = onAction()
