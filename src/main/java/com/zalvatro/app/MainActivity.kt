package com.zalvatro.app

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.sp
import androidx.media3.exoplayer.ExoPlayer
import com.google.gson.Gson
import com.zalvatro.v6.network.CheckLinkResponse
import com.zalvatro.v6.network.MovieItem
import com.zalvatro.v6.network.MessageActionRequest
import com.zalvatro.v6.network.MessageItem
import com.zalvatro.v6.network.ReportStatusRequest
import com.zalvatro.v6.network.RetrofitClient
import com.zalvatro.v6.network.SearchResultItem
import com.zalvatro.v6.network.SectionItem
import com.zalvatro.v6.network.SubsectionItem
import com.zalvatro.v6.ui.screens.player.PlayerScreen
import com.zalvatro.v6.ui.screens.player.releasePlayerOnDispose
import com.zalvatro.v6.network.VideoItem
import com.zalvatro.v6.ui.theme.BudtvOficialTheme
import com.zalvatro.v6.util.UniqueDeviceId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The launcher: finds this device's id, then shows the start check, the activation screen or home. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getStringExtra gives null when the launching intent carries no "uniqueID" extra, so
        // UniqueDeviceId is handed either the extra or null.
        val deviceId = UniqueDeviceId(this, intent.getStringExtra("uniqueID")).id
        setContent {
            BudtvOficialTheme {
                MainContent(this, deviceId)
            }
        }
    }
}

/** Screens of the start: "start" while the link is checked, "activation" until it is linked, then the app. */
@Composable
fun MainContent(activity: Activity, deviceId: String) {
    // Stays null until the start check answers. The final branch below reads it with !!, and it is
    // reached only after onLinkChecked has stored an answer.
    val userInfo = remember { mutableStateOf<CheckLinkResponse?>(null) }
    // The first screen is always "start", so every launch checks the link before anything else is
    // shown.
    val screen = remember { mutableStateOf("start") }
    when (screen.value) {
        "start" -> StartScreen(deviceId, { finishActivity(activity) }, { screen.value = "offline" }) { onLinkChecked(userInfo, screen, it) }
        // The server can't be reached: what was downloaded still plays.
        "offline" -> OfflineContent(deviceId) { onRetryClicked(screen) }
        "activation" -> {
            // Back on the activation screen ends the task and removes it from recents, because
            // nothing behind activation may open unlinked.
            BackHandler { onActivityClosed(activity) }
            ActivationScreen(deviceId) { onLinkVerified(userInfo, screen, it) }
        }
        else -> LinkedContent(activity, userInfo.value!!, deviceId)
    }
}

/** The app behind the licence check: home and the screen of each section, named by its type; back returns home. */
@Composable
fun LinkedContent(activity: Activity, userInfo: CheckLinkResponse, deviceId: String) {
    val screen = remember { mutableStateOf("home") }
    val section = remember { mutableStateOf<SectionItem?>(null) }
    val subsection = remember { mutableStateOf<SubsectionItem?>(null) }
    // -1 means no item of home is selected yet; onPageReset returns it to the same value.
    val homeIndex = remember { mutableIntStateOf(-1) }
    // The player: what it plays, and the screen that opened it.
    val playUrl = remember { mutableStateOf<String?>(null) }
    val playTitle = remember { mutableStateOf<String?>(null) }
    // The screen that back from the player returns to. It is recorded when playback starts, not
    // when the player closes.
    val playerFrom = remember { mutableStateOf("home") }
    val playItem = remember { mutableStateOf<MovieItem?>(null) }
    // "movie" or "serie". It is passed with each progress save as the row's type.
    val playType = remember { mutableStateOf("movie") }
    val goHome: () -> Unit = { onBackPressed(screen) }
    // Details: the item shown and the screen that opened it.
    val selectedMovie = remember { mutableStateOf<MovieItem?>(null) }
    val movieOrigin = remember { mutableStateOf("home") }
    // Search: the query it opens on, and the screen that back from it returns to.
    val searchQuery = remember { mutableStateOf("") }
    val searchFrom = remember { mutableStateOf("home") }
    when (screen.value) {
        "subsections" -> SubsectionsScreen(section.value!!, { onSubsectionSelected(section.value!!, screen, subsection, it) }, goHome)
        "preferences" -> CuentaScreen(userInfo, deviceId, goHome)
        // A section with a PIN is the adult catalogue: no continue-watching row there.
        "movies" -> MoviesScreen(openedApi(section.value!!, subsection.value), !section.value!!.pin.isNullOrEmpty(),
            { handleMovieSelected(screen, selectedMovie, movieOrigin, it) }) { screen.value = openedFrom(section.value!!) }
        "series" -> SeriesScreen(openedApi(section.value!!, subsection.value), !section.value!!.pin.isNullOrEmpty(),
            { onSeriesSelected(screen, selectedMovie, movieOrigin, it) }) { screen.value = openedFrom(section.value!!) }
        "mylist" -> @OptIn(ExperimentalFoundationApi::class) FavoritosScreen(onItemClick = { item, type -> onCategoryMovieClicked(screen, selectedMovie, movieOrigin, item, type) }, onBack = goHome)
        "movie_details" -> MovieDetallesScreen(selectedMovie.value!!, onPlay = { item, trailer ->
            if (trailer) onVideoUrlResolved(screen, playUrl, playTitle, playerFrom, movieVideoUrl(item, true), item.titulo_latino)
            else onMovieClicked(screen, playUrl, playTitle, playerFrom, playItem, playType, item)
        }) { screen.value = movieOrigin.value }
        "serie_details" -> SerieDetallesScreen(selectedMovie.value!!, onEpisodeSelected = {
            onEpisodeSelected(screen, playItem, playType, it)
            onVideoUrlResolved(screen, playUrl, playTitle, playerFrom, movieVideoUrl(it, false), it.titulo_latino)
        }) { screen.value = movieOrigin.value }
        "msj" -> {
            // This state is remembered inside the "msj" branch, so leaving the screen forgets it
            // and coming back loads the messages again.
            val messages = remember { mutableStateOf<List<MessageItem>?>(null) }
            LaunchedEffect(Unit) { messages.value = loadMessages(deviceId) }
            // Nothing is shown until the load finishes. A failed load gives an empty list, so the
            // screen still opens, only empty.
            messages.value?.let { MensajesScreen(deviceId, it, goHome) }
        }
        // Downloads: the manager (movies, series, queue); it plays from the encrypted cache. Back from it shows
        // the offline home and its lists, as without the server; back from there returns home.
        "descargas" -> OfflineContent(deviceId, "descargas", false, goHome)
        "player" -> PlayerContent(deviceId, playUrl.value ?: "", playTitle.value ?: "", playItem.value, playType.value,
            selectedMovie.value.takeIf { playerFrom.value == "serie_details" }) {
            // The screen is switched before the player state is cleared, so the player branch
            // never composes with a null url.
            onPlaybackDismissed(screen, playerFrom)
            resetPlayerState(playUrl, playItem)
        }
        // Live TV, from a section or a subsection of type "tv"; back returns where it was opened from.
        "tv" -> LiveTvScreen(subsection.value?.api ?: section.value!!.api, { screen.value = if (subsection.value != null) "subsections" else "home" })
        // Events, from a section or a subsection of type "eventos"; back asks, then returns where it was opened from.
        "eventos" -> EventosScreen(openedApi(section.value!!, subsection.value), { screen.value = openedFrom(section.value!!) })
        "search" -> BuscarScreen(searchQuery.value, { onSearchCleared(screen, searchFrom); onSearchClosed(searchQuery) }) {
            onSearchResultSelected(screen, selectedMovie, movieOrigin, it)
        }
        // Sections whose screen is not in the app yet leave home as it is.
        else -> HomeScreen(deviceId, homeIndex.intValue, { setSelectedIndex(homeIndex, it) }, {
            // The subsection is cleared here so that openedApi and the "tv" branch take this
            // section's own api, not one left over from an earlier choice.
            section.value = it
            subsection.value = null
            // A section with no subsections opens straight on the screen named by its type.
            screen.value = if (it.subsections.isNullOrEmpty()) it.type else "subsections"
        }) { handleActivityExit(activity) }
    }
}

fun setSelectedIndex(selectedIndex: MutableIntState, index: Int): Any {
    selectedIndex.intValue = index
    return Unit
}

/** This device's messages for the messages screen; none when the server can't be reached. */
private suspend fun loadMessages(deviceId: String): List<MessageItem> =
    try { RetrofitClient.api.getMessages(deviceId).mensajes } catch (_: Exception) { emptyList() }

/** A tap on a message shows it; the first tap on an unread one reports it read. */
fun onMessageClick(coroutineScope: CoroutineScope, mensajeSeleccionado: MutableState<MessageItem?>, deviceId: String, mensaje: MessageItem, leido: MutableState<Boolean>): Any {
    // The selection is set first, so a message that is already read still opens.
    mensajeSeleccionado.value = mensaje

    // Mark as read locally and report it to the server once
    if (!mensaje.leido) {
        // The flag is set before the request, so a second tap never sends another "read"
        // report, even if the first one failed.
        mensaje.leido = true
        // The state copy is set along with the item's own flag, for the screen that reads the
        // state.
        leido.value = true

        // The report runs in the caller's scope and ends with it if that scope is cancelled.
        coroutineScope.launch {
            try {
                // Errors are ignored, so the server may never learn the message was read,
                // while the local copy still shows it as read.
                RetrofitClient.api.updateMessageStatus(MessageActionRequest(deviceId, mensaje.id, "read"))
            } catch (e: Exception) {}
        }
    }
    return Unit
}

/** Deletes the message on the server and closes the selection without waiting for the reply. */
fun deleteMessage(coroutineScope: CoroutineScope, deviceId: String, msj: MessageItem, mensajeSeleccionado: MutableState<MessageItem?>): Any {
    // The selection is cleared right after the launch, before the request finishes, so closing
    // never waits on the network.
    coroutineScope.launch {
        try {
            // A failed request is swallowed, so the message may still exist on the
            // server even though the view has already closed.
            RetrofitClient.api.updateMessageStatus(MessageActionRequest(deviceId, msj.id, "delete"))
        } catch (e: Exception) {}
    }
    mensajeSeleccionado.value = null
    return Unit
}

/** A subsection opens the screen of its type, with its own api. */
fun onSubsectionSelected(section: SectionItem, screen: MutableState<String>, subsection: MutableState<SubsectionItem?>, item: SubsectionItem): Any {
    subsection.value = item
    screen.value = item.type
    return Unit
}

/** A favourite opens its details (a series' on "serie_details"); back returns to the screen it was opened from. */
fun onCategoryMovieClicked(screen: MutableState<String>, selectedMovie: MutableState<MovieItem?>, movieOrigin: MutableState<String>, item: MovieItem, type: String): Any {
    selectedMovie.value = item
    // The current screen has to be read before screen is reassigned. Otherwise the origin would be
    // the details screen itself, and back would never leave it.
    movieOrigin.value = screen.value
    screen.value = if (type == "serie") "serie_details" else "movie_details"
    return Unit
}

/** An episode chosen in a series' details is what the player plays: its item (key ep_<serie>_<temporada>_<capitulo>), as a series'. */
fun onEpisodeSelected(screen: MutableState<String>, playItem: MutableState<MovieItem?>, playType: MutableState<String>, episode: MovieItem): Any {
    // The screen does not change here. The caller resolves the url right after, and that switches
    // to the player.
    playItem.value = episode
    playType.value = "serie"
    return Unit
}

/** Search opens from the screen showing now, and back returns there; a section of type "search" opens it from home by its type. */
fun onSearchStateReset(searchFrom: MutableState<String>, screen: MutableState<String>): Any {
    // The origin is taken before onSearchSubmitted replaces the screen with "search".
    searchFrom.value = screen.value
    return onSearchSubmitted(screen)
}

/** Search on a given title (a long press on a poster): onSearchStateReset first records where from. */
fun onSearchQueryChanged(searchQuery: MutableState<String>, screen: MutableState<String>, query: String): Any {
    searchQuery.value = query
    return onSearchSubmitted(screen)
}

fun onSearchSubmitted(screen: MutableState<String>): Any {
    screen.value = "search"
    return Unit
}

/** Back from search: the screen it was opened from; the next search opens from home unless told otherwise. */
fun onSearchCleared(screen: MutableState<String>, searchFrom: MutableState<String>): Any {
    // Read before resetSearchState overwrites searchFrom with "home".
    screen.value = searchFrom.value
    return resetSearchState(searchFrom)
}

fun resetSearchState(searchFrom: MutableState<String>): Any {
    searchFrom.value = "home"
    return Unit
}

/** A closed search opens empty next time. */
fun onSearchClosed(searchQuery: MutableState<String>): Any {
    searchQuery.value = ""
    return Unit
}

/** A result opens its details (a series' on "serie_details"); the movie's url_video is what its details play. */
fun onSearchResultSelected(screen: MutableState<String>, selectedMovie: MutableState<MovieItem?>, movieOrigin: MutableState<String>, item: SearchResultItem): Any {
    // The numeric id becomes the cve as a string, and absent fields become empty strings. A result
    // without url_video gets no videos at all.
    val movie = MovieItem(
        cve = item.id.toString(), titulo_latino = item.title, poster = item.poster ?: "", fondo = item.fondo ?: "",
        duracion = item.duracion ?: "", anio = item.release_year?.toString() ?: "", clasificacion = item.clasificacion ?: "",
        sinopsis = item.sinopsis ?: "", videos = item.url_video?.let { listOf(VideoItem("", it)) }
    )
    // The result's type decides whether movie or series details open; only "serie" opens series
    // details.
    return onCategoryMovieClicked(screen, selectedMovie, movieOrigin, movie, item.type)
}

/** Where a section's screen was opened from: its subsections, or home. */
fun openedFrom(section: SectionItem) = if (section.subsections.isNullOrEmpty()) "home" else "subsections"

/** The api of what opened the screen: the chosen subsection's, or the section's own. */
fun openedApi(section: SectionItem, subsection: SubsectionItem?) = if (section.subsections.isNullOrEmpty()) section.api else subsection!!.api

/** A movie chosen in a list opens its details: it is recorded with the screen it was chosen on. */
fun handleMovieSelected(screen: MutableState<String>, selectedMovie: MutableState<MovieItem?>, movieOrigin: MutableState<String>, movie: MovieItem): Any {
    // The origin is recorded before the screen changes, for the same reason as in
    // onCategoryMovieClicked.
    movieOrigin.value = screen.value
    selectedMovie.value = movie
    screen.value = "movie_details"
    return Unit
}

/** A series chosen in a list opens its details; it is recorded with the screen it was chosen on, where back returns. */
fun onSeriesSelected(screen: MutableState<String>, selectedSerie: MutableState<MovieItem?>, serieOrigin: MutableState<String>, serie: MovieItem): Any {
    // The origin is recorded before the screen changes, or back would return to "serie_details".
    serieOrigin.value = screen.value
    selectedSerie.value = serie
    screen.value = "serie_details"
    return Unit
}

/** The server answers "success" for a device that is linked to an account in force. */
private fun isLinked(response: CheckLinkResponse) = response.status == "success"

/** The start check: home when linked, else the activation screen. */
fun onLinkChecked(userInfo: MutableState<CheckLinkResponse?>, screen: MutableState<String>, response: CheckLinkResponse): Any {
    // The answer is stored before the screen leaves "start", so LinkedContent's !! finds it on its
    // first composition.
    userInfo.value = response
    screen.value = if (isLinked(response)) "home" else "activation"
    return Unit
}

/** The activation screen's check: home once linked, else the activation screen stays. */
fun onLinkVerified(userInfo: MutableState<CheckLinkResponse?>, screen: MutableState<String>, response: CheckLinkResponse): Any {
    // A failed check changes neither the stored answer nor the screen.
    if (isLinked(response)) onLinkChecked(userInfo, screen, response)
    return Unit
}

/** A later check: keeps the newest answer, and a device no longer linked goes back to activation. */
fun onLinkChecked2(userInfo: MutableState<CheckLinkResponse?>, screen: MutableState<String>, response: CheckLinkResponse): Any {
    userInfo.value = response
    // A device that is still linked stays on whatever screen it is on. Only the stored answer is
    // replaced.
    if (!isLinked(response)) screen.value = "activation"
    return Unit
}

fun handleActivityExit(activity: Activity): Any {
    // Exit from home closes every activity of this task's affinity, not only this one.
    activity.finishAffinity()
    return Unit
}

fun onActivityClosed(activity: Activity): Any {
    // Back on activation closes the task and also removes it from recents.
    activity.finishAndRemoveTask()
    return Unit
}

/**
 * Leaving from the start screen finishes only this activity.
 */
fun finishActivity(activity: Activity): Any {
    activity.finish()
    return Unit
}

/** Plays a title of the catalogue (its first video); its progress is saved and it resumes there. */
fun onMovieClicked(screen: MutableState<String>, playUrl: MutableState<String?>, playTitle: MutableState<String?>, playerFrom: MutableState<String>, playItem: MutableState<MovieItem?>, playType: MutableState<String>, movie: MovieItem): Any {
    onVideoUrlResolved(screen, playUrl, playTitle, playerFrom, movieVideoUrl(movie, false), movie.titulo_latino)
    playItem.value = movie
    playType.value = "movie"
    return Unit
}

/** Plays a link with its title (a trailer), from the screen showing now; nothing is saved. */
fun onVideoUrlResolved(screen: MutableState<String>, playUrl: MutableState<String?>, playTitle: MutableState<String?>, playerFrom: MutableState<String>, url: String, title: String): Any {
    playerFrom.value = screen.value
    playUrl.value = url
    playTitle.value = title
    screen.value = "player"
    return Unit
}

/** Plays a downloaded episode: its stream under its id (ep_<serie>_<temporada>_<capitulo>), the key of its download. */
fun onOfflineEpisodeClicked(screen: MutableState<String>, playUrl: MutableState<String?>, playTitle: MutableState<String?>, playerFrom: MutableState<String>, playItem: MutableState<MovieItem?>, playType: MutableState<String>, episode: OfflineEpisodeData): Any {
    // For example, season 2, episode 5 gives "<serieTitle> T2 E5". The same text is both the
    // player's title and the item's titulo_latino.
    val title = "${episode.serieTitle} T${episode.season} E${episode.episode}"
    onVideoUrlResolved(screen, playUrl, playTitle, playerFrom, episode.videoUrl, title)
    // Using epId as the cve means progress is saved under the episode's own key. The image serves
    // as both poster and background.
    playItem.value = MovieItem(cve = episode.epId, titulo_latino = title, poster = episode.image, fondo = episode.image, duracion = "", anio = "", clasificacion = "", sinopsis = "")
    playType.value = "serie"
    return Unit
}

/** Back from the player: the screen that opened it. */
fun onPlaybackDismissed(screen: MutableState<String>, playerFrom: MutableState<String>): Any {
    screen.value = playerFrom.value
    return Unit
}

fun resetPlayerState(playUrl: MutableState<String?>, playItem: MutableState<MovieItem?>): Any {
    playUrl.value = null
    playItem.value = null
    return Unit
}

fun observePlayerLifecycle(player: ExoPlayer, scope: DisposableEffectScope): DisposableEffectResult = releasePlayerOnDispose(player, scope)

/** The full-screen player on a title: it starts where the title was left, saves its progress, and reports a link that does not play. */
@Composable
fun PlayerContent(deviceId: String, url: String, title: String, item: MovieItem?, type: String, series: MovieItem? = null, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // This key has to match the one saveProgress writes. Without an item (a trailer) playback
    // starts at 0.
    val resume = item?.let { context.getSharedPreferences("SuperTV_Prefs", Context.MODE_PRIVATE).getLong("resume_pos_default_${it.cve}", 0L) } ?: 0L
    // A trailer has no item, so it gets an empty id and its progress is never saved. An episode's
    // row is saved under its series when one was given.
    PlayerScreen(url, item?.cve ?: "", title, resume, type, onBack,
        onVideoError = { reportPlaybackError(scope, deviceId, title, url, it) }
    ) { _, position, duration, kind -> if (item != null) saveProgress(context, item, position, duration, kind, series ?: item) }
}

/**
 * Saved progress as its readers take it: the resume point and length in "SuperTV_Prefs" (poster bars, resume),
 * the title in "CW_Movies_default" (continue rows, newest first by time_; an episode is there as its series, row).
 * A title seen to the end leaves both.
 */
fun saveProgress(context: Context, item: MovieItem, position: Long, duration: Long, type: String, row: MovieItem = item): Any {
    // A position of 0 or below writes nothing and leaves any saved entry as it was.
    if (position <= 0) return Unit
    val cve = item.cve
    // This can differ from cve. An episode keeps its resume point under its own key, while its
    // continue row is filed under the series.
    val rowCve = row.cve
    val prefs = context.getSharedPreferences("SuperTV_Prefs", Context.MODE_PRIVATE).edit()
    val rows = context.getSharedPreferences("CW_Movies_default", Context.MODE_PRIVATE).edit()
    // Seen to the end at 95%. For example, a duration of 120000 ms gives 114000, so a position of
    // 114000 or more clears both stores. A duration of 0 or below never counts as finished, so its
    // progress is always kept.
    if (duration > 0 && position >= duration * 95 / 100) {
        prefs.remove("resume_pos_default_$cve").remove("duration_default_$cve")
        rows.remove("movie_$rowCve").remove("type_$rowCve").remove("time_$rowCve").remove("duration_$rowCve")
    } else {
        // A negative duration is stored as 0.
        prefs.putLong("resume_pos_default_$cve", position).putLong("duration_default_$cve", duration.coerceAtLeast(0L))
        // The row holds the whole item as JSON, so a continue row can be shown without asking the
        // server.
        rows.putString("movie_$rowCve", Gson().toJson(row)).putString("type_$rowCve", type)
            .putLong("time_$rowCve", System.currentTimeMillis()).putLong("duration_$rowCve", duration.coerceAtLeast(0L))
    }
    // The two files are written separately and asynchronously. A reader can briefly see one of
    // them updated and the other not.
    prefs.apply()
    rows.apply()
    return Unit
}

/** A link that does not play is reported to the server (report_status.php) with the device and the title. */
fun reportPlaybackError(scope: CoroutineScope, deviceId: String, title: String, url: String, message: String): Any {
    scope.launch {
        try {
            // trim drops the leading space when the message is empty, so the detail is then just
            // the url.
            RetrofitClient.api.reportStatus(ReportStatusRequest(deviceId, "Error de reproducción: $title", "$message $url".trim()))
        } catch (_: Exception) {
        }
    }
    return Unit
}

// ─── The routing state's small writers that the Java handler classes name ───

/** Back to home, from any screen that LinkedContent shows. */
fun onBackPressed(screen: MutableState<String>): Any {
    screen.value = "home"
    return Unit
}

fun onNavigateUp(screen: MutableState<String>): Any = onBackPressed(screen)

/** From the offline app, the start again: the link is checked anew. */
fun onRetryClicked(screen: MutableState<String>): Any {
    screen.value = "start"
    return Unit
}

/** A new check of the link: the answer kept is dropped and the start asks the server again. */
fun onRefreshRequested(userInfo: MutableState<CheckLinkResponse?>, screen: MutableState<String>): Any {
    // With the answer dropped, the app cannot be reached until the start check stores a new one.
    userInfo.value = null
    return onRetryClicked(screen)
}

/** No section or subsection is open any more. */
fun onSelectionCleared(section: MutableState<SectionItem?>, subsection: MutableState<SubsectionItem?>): Any {
    section.value = null
    subsection.value = null
    return Unit
}

/** Details closed: no title is selected. */
fun onDetailsClosed(selectedMovie: MutableState<MovieItem?>): Any {
    selectedMovie.value = null
    return Unit
}

/** Where back returns to is home again. */
fun onHistoryCleared(origin: MutableState<String>): Any {
    origin.value = "home"
    return Unit
}

/** Home's selection back to none, so home gives the first focus again. */
fun onPageReset(selectedIndex: MutableState<Int>): Any {
    selectedIndex.value = -1
    return Unit
}

fun readState(state: MutableState<*>): Any? = state.value

fun onDrawerToggled(shown: MutableState<Boolean>): Any {
    shown.value = !shown.value
    return Unit
}

fun onMenuToggled(shown: MutableState<Boolean>): Any = onDrawerToggled(shown)

fun onTabChanged(shown: MutableState<Boolean>): Any = onDrawerToggled(shown)

/** Shows the first and hides the second, or hides the first. */
fun toggleVisibility(shown: MutableState<Boolean>, other: MutableState<Boolean>): Any {
    onDrawerToggled(shown)
    // The other one is hidden only when the first is shown after the toggle. Hiding the first
    // leaves the other as it was.
    if (shown.value) other.value = false
    return Unit
}

fun onItemLongPressed(shown: MutableState<Boolean>): Any {
    shown.value = true
    return Unit
}

fun onDialogClosed(shown: MutableState<Boolean>): Any {
    shown.value = false
    return Unit
}

fun dismissDialog(shown: MutableState<Boolean>): Any = onDialogClosed(shown)

fun onSheetDismissed(shown: MutableState<Boolean>): Any = onDialogClosed(shown)

fun onMenuDismissed(shown: MutableState<Boolean>): Any = onDialogClosed(shown)

fun onPanelHidden(shown: MutableState<Boolean>): Any = onDialogClosed(shown)

fun onLoadingFinished(loading: MutableState<Boolean>): Any = onDialogClosed(loading)

fun onTextChanged(text: MutableState<String>, value: String): Any {
    text.value = value
    return Unit
}

fun onTextChanged2(text: MutableState<String>, value: String): Any = onTextChanged(text, value)

/** A message from the server (a check's mensaje) is kept to be shown. */
fun onServerMessage(message: MutableState<String>, value: String): Any = onTextChanged(message, value)

/** A filter follows the other: the second takes the first's value, or (2) the first the second's. */
fun onFilterChanged(filter: MutableState<String>, applied: MutableState<String>): Any = onTextChanged(applied, filter.value)

fun onFilterChanged2(filter: MutableState<String>, applied: MutableState<String>): Any = onTextChanged(filter, applied.value)

/** A section type chosen opens its screen; back from it returns to the screen it was chosen on. */
fun onCategoryChosen(screen: MutableState<String>, from: MutableState<String>, type: String): Any {
    from.value = screen.value
    screen.value = type
    return Unit
}

/** A favourite film opens its details. */
fun onMovieFavorited(screen: MutableState<String>, selectedMovie: MutableState<MovieItem?>, movieOrigin: MutableState<String>, movie: MovieItem): Any =
    onCategoryMovieClicked(screen, selectedMovie, movieOrigin, movie, "movie")

/** A link that does not play (the reason given) closes the player: back where it was opened, nothing left to play. */
fun onReasonReported(screen: MutableState<String>, playerFrom: MutableState<String>, playUrl: MutableState<String?>, playItem: MutableState<MovieItem?>, reason: String): Any {
    onPlaybackDismissed(screen, playerFrom)
    return resetPlayerState(playUrl, playItem)
}

fun handleMovieItem(movie: MovieItem): Any = movieItemKey(movie)

fun adjustIndex(index: Int): Any = index

/**
 * For example, -1 gives 0 and 3 stays 3, so the "none" index never reaches a list.
 */
fun clampIndex(index: Int): Any = index.coerceAtLeast(0)

fun ObtenerPeliculaWeb(context: Context): Any {
    // This only shows the toast. Nothing is fetched here.
    Toast.makeText(context, "Obteniendo película...", Toast.LENGTH_SHORT).show()
    return Unit
}

/** The start screen's line of what it is doing. */
@Composable
fun renderStartScreen(text: String, changed: Int): Any = Text(text, color = Color(0xFFB0B0B0), fontSize = 16.sp)
