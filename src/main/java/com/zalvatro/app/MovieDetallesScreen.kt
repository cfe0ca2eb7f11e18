/*
 * Shows a movie's details screen and holds the actions for its play, trailer, download and
 * favourite choices. The screen reads the favourite and download flags from SharedPreferences once
 * per movie, keeps them in states, and hands those states to MovieDetailsItemContent, which builds
 * the details item. Downloads are queued in WorkManager as DownloadWorker jobs tagged with the
 * movie's cve. A DisposableEffect observes that tag, so the list of queued or running work stays
 * current while the screen shows. When the screen opens, a short animation slides the content in
 * from the right.
 */
package com.zalvatro.app

import android.content.Context
import android.content.SharedPreferences
import android.text.Html
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Observer
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import coil.compose.AsyncImage
import com.google.gson.Gson
import com.zalvatro.v6.MovieDetallesScreenSingletons
import com.zalvatro.v6.LiveDataObserverDisposable
import com.zalvatro.v6.MovieDetailsItemContent
import com.zalvatro.v6.network.MovieItem

/**
 * A movie's details over its backdrop: poster, logo or title, year, rating, duration, the play,
 * trailer, download and favourite buttons, and the synopsis. onPlay gets the movie and whether the
 * trailer is asked for. Favourites go to the files that FavoritosScreen reads for profileId.
 */
@Composable
fun MovieDetallesScreen(movie: MovieItem, profileId: String = "default", onPlay: (MovieItem, Boolean) -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    val celeste = Color(0xFF00E5FF)
    // Keyed on profileId: each profile gets its own pair of files, one holding the flags and the
    // other the saved item data.
    val favPrefs = remember(profileId) { context.getSharedPreferences("SuperTV_Favs_$profileId", Context.MODE_PRIVATE) }
    val favDataPrefs = remember(profileId) { context.getSharedPreferences("SuperTV_FavsData_$profileId", Context.MODE_PRIVATE) }
    // This state and the ones below are keyed on cve, so opening another movie rebuilds them from
    // that movie's own values.
    val workInfoList = remember(movie.cve) { mutableStateOf<List<WorkInfo>>(emptyList()) }
    // DownloadWorker marks a finished download in SuperTV_Downloads.
    val isDownloaded = remember(movie.cve) {
        // Read once per cve from the key is_downloaded_<cve>; false when the key is missing.
        mutableStateOf(context.getSharedPreferences("SuperTV_Downloads", Context.MODE_PRIVATE).getBoolean("is_downloaded_${movie.cve}", false))
    }
    val isDownloading = remember(movie.cve) { mutableStateOf(false) }
    // Starts from the flag stored under the bare cve in favPrefs; onPreferenceToggleClick flips
    // it.
    val isFavoriteLocal = remember(movie.cve) { mutableStateOf(favPrefs.getBoolean(movie.cve, false)) }
    // The content starts 80 px to the right and slides to 0 over 400 ms; LaunchedEffect(Unit) runs
    // this once each time the screen enters composition.
    val slideX = remember { Animatable(80f) }
    LaunchedEffect(Unit) { slideX.animateTo(0f, tween(400)) }
    // Keyed on cve, so the observer is replaced when the movie changes; the returned result is
    // what Compose runs when the effect is disposed.
    DisposableEffect(movie.cve) { observeDownloadStatus(context, movie, workInfoList, this) }
    BackHandler { detailsOnBack(onBack) }

    // The download label becomes Descargada once the downloaded flag is true; onAddToList is given
    // an empty lambda.
    val details = MovieDetailsItemContent(
        movie, celeste, "Reproducir", onPlay, if (isDownloaded.value) "Descargada" else "Descargar", context,
        favPrefs, favDataPrefs, {}, workInfoList, isDownloaded, isDownloading, isFavoriteLocal
    )
    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // Uses the backdrop, or the poster when the backdrop is an empty string, drawn at 30%
        // opacity behind the details.
        AsyncImage(model = movie.fondo.takeIf { it.isNotEmpty() } ?: movie.poster, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop, alpha = 0.3f)
        // Reading slideX inside graphicsLayer only updates the layer on each frame, without
        // recomposing the list.
        LazyColumn(
            modifier = Modifier.fillMaxSize().graphicsLayer { applyTranslationX(slideX.asState(), this) },
            contentPadding = PaddingValues(start = 24.dp, top = 64.dp, end = 24.dp, bottom = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The whole details block is a single item, so the column exists only to scroll it.
            item { details(this) }
        }
        // The on-screen back button and the system back both end in onBack.
        IconButton(onClick = { invokeOnClick(onBack) }, modifier = Modifier.align(Alignment.TopStart).padding(12.dp)) {
            MovieDetallesScreenSingletons.backIcon()
        }
    }
}

/** The details' buttons: the account screen's boxed item, which does nothing while disabled. */
@Composable
fun DetailMenuButton(text: String, color: Color, enabled: Boolean, focusRequester: FocusRequester? = null, onClick: () -> Unit) =
    CuentaMenuItem(text, color, true, if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier) { if (enabled) onClick() }

/**
 * Rebuilds Color from its packed Long bits; changed and default are not used.
 */
@Composable
fun detailMenuButtonRecompose(text: String, color: Long, enabled: Boolean, focusRequester: FocusRequester?, onClick: () -> Unit, changed: Int, default: Int): Any =
    DetailMenuButton(text, Color(color.toULong()), enabled, focusRequester, onClick)

/** The synopsis arrives with HTML entities and tags; this gives its plain text. */
fun decodeHtmlText(text: String?): String = Html.fromHtml(text ?: "", Html.FROM_HTML_MODE_LEGACY).toString().trim()

/** The stream of a movie: its first video, or its trailer. */
fun movieVideoUrl(movie: MovieItem, trailer: Boolean): String = (if (trailer) movie.trailer else movie.videos?.firstOrNull()?.url) ?: ""

/**
 * Queues DownloadWorker for the item with the input keys that it reads, tagged "download_<cve>"
 * (the tag the queue lists and the details observe), behind the downloads already in "DownloadQueue".
 */
fun enqueueDownload(context: Context, movie: MovieItem, type: String): Any {
    // The request always carries the first video, never the trailer, and the whole movie goes
    // along as JSON under metadata.
    val request = OneTimeWorkRequestBuilder<DownloadWorker>()
        .setInputData(workDataOf("video_url" to movieVideoUrl(movie, false), "movie_id" to movie.cve, "type" to type, "metadata" to Gson().toJson(movie)))
        .addTag("download_${movie.cve}")
        .build()
    // APPEND_OR_REPLACE chains this request after the work already in DownloadQueue, so downloads
    // run one after another; if that chain had failed or been cancelled, a new chain starts
    // instead of inheriting the failure.
    WorkManager.getInstance(context).enqueueUniqueWork("DownloadQueue", ExistingWorkPolicy.APPEND_OR_REPLACE, request)
    return Unit
}

/** Keeps workInfos in step with this movie's downloads while the details show. */
fun observeDownloadStatus(context: Context, movie: MovieItem, workInfos: MutableState<List<WorkInfo>>, scope: DisposableEffectScope): DisposableEffectResult {
    // The tag matches the one enqueueDownload adds, so every download job for this movie is
    // reported here.
    val liveData = WorkManager.getInstance(context).getWorkInfosByTagLiveData("download_${movie.cve}")
    val observer = Observer<List<WorkInfo>> { setDetailsWorkInfos(workInfos, it) }
    // observeForever is not tied to a lifecycle, so stopping the observer depends on the
    // disposable returned below.
    liveData.observeForever(observer)
    return LiveDataObserverDisposable(liveData, observer)
}

@JvmName("setWorkInfos")
fun setDetailsWorkInfos(workInfos: MutableState<List<WorkInfo>>, list: List<WorkInfo>) {
    workInfos.value = list
}

fun applyTranslationX(offset: State<Float>, scope: GraphicsLayerScope): Any {
    scope.translationX = offset.value
    return Unit
}

fun invokeOnClick(onClick: () -> Unit): Any = onClick()

@JvmName("invokeOnBack")
fun detailsOnBack(onBack: () -> Unit): Any = onBack()

/** The main button: the movie itself. */
fun onPlayOnlineClick(onPlay: (MovieItem, Boolean) -> Unit, movie: MovieItem): Any = onPlay(movie, false)

/** The second play button, which MovieDetailsItemContent labels "Tráiler". */
fun onPlayOfflineClick(onPlay: (MovieItem, Boolean) -> Unit, movie: MovieItem): Any = onPlay(movie, true)

fun onDownloadClick(context: Context, item: MovieItem, workInfoList: MutableState<List<WorkInfo>>, isDownloaded: MutableState<Boolean>, isDownloading: MutableState<Boolean>): Any {
    // Only RUNNING or ENQUEUED work counts as active; succeeded, failed, cancelled or blocked
    // entries are ignored.
    val activeDownloadWork = workInfoList.value.let { list ->
        list.firstOrNull { it.state == WorkInfo.State.RUNNING || it.state == WorkInfo.State.ENQUEUED }
    }

    // Example: with the downloaded flag true but a job still ENQUEUED, the in-progress message
    // shows, because the inner check looks at activity first; downloaded with no active work gives
    // the ready message.
    if (isDownloaded.value || isDownloading.value || activeDownloadWork != null) {
        if (isDownloading.value || activeDownloadWork != null) {
            Toast.makeText(context, "La descarga ya está en progreso o en cola.", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, "Esta película ya está lista para verse offline.", Toast.LENGTH_SHORT).show()
        }
    } else {
        // isDownloading is set at once, so a second tap before WorkManager reports the job is
        // still refused.
        enqueueDownload(context, item, "movie")
        isDownloading.value = true
    }
    return Unit
}

fun onPreferenceToggleClick(
    favPrefs: SharedPreferences, item: MovieItem, favDataPrefs: SharedPreferences, onAddToList: (MovieItem) -> Unit, isFavoriteLocal: MutableState<Boolean>
): Any {
    // The flag is flipped first, so the writes below use the new value.
    isFavoriteLocal.value = !isFavoriteLocal.value
    // apply writes to disk asynchronously, while the in-memory value changes right away.
    favPrefs.edit().putBoolean(item.cve, isFavoriteLocal.value).apply()

    // Adding stores the item as JSON along with its type and the current time, under keys ending
    // in the cve; removing deletes those same three keys, so the two files stay in agreement.
    if (isFavoriteLocal.value) {
        val json = Gson().toJson(item)
        favDataPrefs.edit()
            .putString("fav_${item.cve}", json)
            .putString("type_${item.cve}", "movie")
            .putLong("time_${item.cve}", System.currentTimeMillis())
            .apply()
    } else {
        favDataPrefs.edit().remove("fav_${item.cve}")
            .remove("type_${item.cve}").remove("time_${item.cve}").apply()
    }

    // Called after both adding and removing, with the same item.
    onAddToList(item)
    return Unit
}
