/*
 * Shows a downloads manager with three tabs: downloaded movies, downloaded episodes grouped by
 * series and season, and the live download queue. It also carries out deletions and cancellations
 * from those tabs. Downloaded content is read on the IO dispatcher into screen-level state each
 * time refreshTrigger changes. The queue list follows the WorkManager unique work "DownloadQueue"
 * through a LiveData observer that stays registered while the screen is composed. Deleting goes
 * through a confirmation dialog that opens while movieDeleteTarget or seasonDeleteTarget is
 * non-null; deleteSelectedMovie and confirmBatchDelete clear the SharedPreferences entries and
 * cache data and then bump refreshTrigger so the lists and the space total reload. Colors reach
 * the top-level helpers as the Long bits of Color.value and are rebuilt there with
 * Color(color.toULong()).
 */
package com.zalvatro.app

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.annotation.OptIn
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Observer
import androidx.media3.common.util.UnstableApi
import androidx.work.WorkInfo
import androidx.work.WorkManager
import coil.compose.AsyncImage
import com.zalvatro.v6.BatchDeleteCancelButton
import com.zalvatro.v6.BatchDeleteConfirmButton
import com.zalvatro.v6.DeleteCancelButton
import com.zalvatro.v6.DeleteMovieButton
import com.zalvatro.v6.DownloadsQueueItemContent
import com.zalvatro.v6.ManagerSeasonGroupAnimatedContent
import com.zalvatro.v6.MovieItemContent
import com.zalvatro.v6.SerieEpisodesContent
import com.zalvatro.v6.cancelAllButtonContent
import com.zalvatro.v6.deleteTempIcon
import com.zalvatro.v6.loadOfflineContent
import com.zalvatro.v6.network.MovieItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@OptIn(UnstableApi::class)
@Composable
fun DownloadsManagerScreen(
    onBack: () -> Unit,
    onPlayMovie: (MovieItem) -> Unit,
    onPlayEpisode: (OfflineEpisodeData) -> Unit
) {
    val context = LocalContext.current
    // Used directly as a Color in this composable, and also handed to the list helpers as packed
    // Long bits.
    val blueColor = Color(0xFF00E5FF)

    val selectedTab = remember { mutableStateOf(0) } // 0=Peliculas, 1=Series, 2=En Cola
    val tabTitles = listOf("Películas", "Series", "En Cola")

    // These start empty and at 0, so the first frames show the empty-state messages and "0 MB"
    // until the first load publishes its results.
    val moviesList = remember { mutableStateOf<List<OfflineMovieUI>>(emptyList()) }
    val seriesMap = remember { mutableStateOf<Map<String, List<OfflineEpisodeUI>>>(emptyMap()) }
    val totalSizeBytes = remember { mutableLongStateOf(0L) }
    // Only a change in this value matters, because it is the key of the load effect below; its
    // number carries no other meaning.
    val refreshTrigger = remember { mutableIntStateOf(0) }

    // Dialog States
    val seasonDeleteTarget = remember { mutableStateOf<List<OfflineEpisodeUI>?>(null) }
    val movieDeleteTarget = remember { mutableStateOf<OfflineMovieUI?>(null) }

    // Queue List
    val queueInfos = remember { mutableStateOf<List<WorkInfo>>(emptyList()) }

    // Reactive WorkInfo Observer
    DisposableEffect(Unit) { observeDownloadQueue(context, queueInfos, this) }

    // Load Downloads
    LaunchedEffect(refreshTrigger.intValue) {
        // Read off the main thread, published on it.
        var size = 0L
        // Results are gathered in locals and written to the three states together after the load
        // returns, so the header total and the lists are not set one by one from inside the
        // callbacks.
        var movies = emptyList<OfflineMovieUI>()
        var series = emptyMap<String, List<OfflineEpisodeUI>>()
        // When refreshTrigger changes during a load, Compose cancels this coroutine; withContext
        // then throws on return, so the stale results are never assigned.
        withContext(Dispatchers.IO) { loadOfflineContent(context, { size = it }, { movies = it }, { series = it }) }
        // Assigned after withContext, so these writes happen back on the composition's dispatcher
        // rather than on an IO thread.
        totalSizeBytes.longValue = size
        moviesList.value = movies
        seriesMap.value = series
    }

    // Handle Back Key
    BackHandler(enabled = true) {
        // Takes every system back press while this screen is composed and routes it to the same
        // onBack that the close button calls directly.
        invokeCallback(onBack)
    }

    Column(
        modifier = Modifier.fillMaxSize().background(Color(0xFF0A0A0A)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Top Bar
        Row(
            modifier = Modifier.fillMaxWidth().background(Color.Black).padding(start = 16.dp, top = 20.dp, end = 16.dp, bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.Filled.Close, contentDescription = null, tint = Color.White)
            }
            // weight(1f) gives the title column all the width left over, which pushes the logo to
            // the far end of the row.
            Column(modifier = Modifier.weight(1f).padding(start = 8.dp)) {
                Text("Gestor de Descargas", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                // Shows "0 MB" until the first load completes, because the size state starts at 0
                // and formatBytesStr maps 0 to that text.
                Text("Espacio en uso: ${formatBytesStr(totalSizeBytes.longValue)}", color = blueColor, fontSize = 13.sp, fontWeight = FontWeight.Medium)
            }

            // Logo
            Image(painter = painterResource(id = R.drawable.jrrteammroadlg), contentDescription = "Logo", modifier = Modifier.height(45.dp), contentScale = ContentScale.Fit)
        }

        // Navigation Tabs
        TabRow(
            selectedTabIndex = selectedTab.value,
            containerColor = Color.Black,
            contentColor = blueColor,
            indicator = { tabPositions ->
                TabRowDefaults.SecondaryIndicator(
                    modifier = Modifier.tabIndicatorOffset(tabPositions[selectedTab.value]),
                    color = blueColor
                )
            }
        ) {
            // The tab index is the value stored in selectedTab, so the title order must match the
            // when branches below. The indicator reads tabPositions[selectedTab.value], so that
            // value must stay within 0..2.
            tabTitles.forEachIndexed { index, title ->
                Tab(
                    selected = selectedTab.value == index,
                    onClick = { selectTab(index, selectedTab) },
                    text = { Text(title) },
                    selectedContentColor = blueColor
                )
            }
        }

        // Content
        Box(modifier = Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.TopStart) {
            // This when has no else branch, so a selectedTab value outside 0..2 would leave the
            // content area blank.
            when (selectedTab.value) {
                0 -> { // Películas
                    if (moviesList.value.isEmpty()) {
                        EmptyStateMessage("No tienes películas descargadas.")
                    } else {
                        LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                            // The Long is Color.value's 64 bits reinterpreted; toULong in the
                            // helper restores the same bits, so the rebuilt Color equals
                            // blueColor.
                            addMovieItems(moviesList, blueColor.value.toLong(), onPlayMovie, movieDeleteTarget, this)
                        }
                    }
                }
                1 -> { // Series
                    if (seriesMap.value.isEmpty()) {
                        EmptyStateMessage("No tienes capítulos descargados.")
                    } else {
                        LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                            // The delete target passed here is the batch one, so whole series,
                            // seasons and single episodes all end up in the same batch
                            // confirmation dialog.
                            addSeriesGroups(seriesMap, blueColor.value.toLong(), onPlayEpisode, seasonDeleteTarget, this)
                        }
                    }
                }
                2 -> { // En Cola
                    // Only running and enqueued work is listed and counted; blocked, succeeded,
                    // failed and cancelled entries from the observed list are left out.
                    val realQueue = queueInfos.value.filter { it.state == WorkInfo.State.RUNNING || it.state == WorkInfo.State.ENQUEUED }
                    if (realQueue.isEmpty()) {
                        EmptyStateMessage("No hay descargas en curso ni en espera.")
                    } else {
                        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                            Row(modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                                Text("Descargas activas: ${realQueue.size}", color = Color.Gray, fontSize = 14.sp)
                                // Cancels the whole unique work at once, not only the entries
                                // visible in this filtered list.
                                TextButton(onClick = { onDownloadsAction(context) }, content = cancelAllButtonContent)
                            }
                            LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                                // The per-card cancel stops that card's download (and the ones
                                // queued behind it, which wait on it).
                                addQueueItems(ArrayList(realQueue), blueColor.value.toLong(), context, this)
                            }
                        }
                    }
                }
            }
        }
    }

    // Batch Delete Confirmation Dialog
    if (seasonDeleteTarget.value != null) {
        val episodes = seasonDeleteTarget.value!!
        // The message sums the sizes of the episodes in the target list. For example, three
        // episodes of 524,288,000 bytes each total 1500 MB, which formatBytesStr shows as "1.46
        // GB".
        AlertDialog(
            onDismissRequest = { clearBatchDeleteTarget(seasonDeleteTarget) },
            confirmButton = {
                BatchDeleteConfirmButton(context, seasonDeleteTarget, refreshTrigger)()
            },
            dismissButton = {
                BatchDeleteCancelButton(seasonDeleteTarget)()
            },
            title = { Text("Confirmar") },
            text = { Text("¿Estás seguro de que deseas borrar estos ${episodes.size} capítulos? Se liberarán ${formatBytesStr(episodes.sumOf { it.size })} de espacio.", color = Color.LightGray) },
            containerColor = Color(0xFF1E1E1E)
        )
    }

    // Single Movie Delete Confirmation Dialog
    if (movieDeleteTarget.value != null) {
        // The movie is read from the same state whose non-null value opened this dialog; the title
        // and size in the message come from it.
        val mUI = movieDeleteTarget.value!!
        AlertDialog(
            onDismissRequest = { clearMovieDeleteTarget(movieDeleteTarget) },
            confirmButton = {
                DeleteMovieButton(context, movieDeleteTarget, refreshTrigger)()
            },
            dismissButton = {
                DeleteCancelButton(movieDeleteTarget)()
            },
            title = { Text("Confirmar") },
            text = { Text("¿Deseas eliminar '${mUI.movie.titulo_latino}' y liberar ${formatBytesStr(mUI.size)}?", color = Color.LightGray) },
            containerColor = Color(0xFF1E1E1E)
        )
    }
}

/**
 * Removes every trace of the listed episodes and then calls onComplete on the same thread, once
 * all edits are queued. Each episode loses four preference keys built from its epId, and its
 * videoUrl resource is dropped from the video cache. The episode counter goes down by the list
 * size, but never below 0.
 */
fun deleteEpisodesBatch(context: Context, episodes: List<OfflineEpisodeUI>, onComplete: () -> Unit) {
    val prefs = context.getSharedPreferences("SuperTV_Downloads", Context.MODE_PRIVATE)
    val editor = prefs.edit()
    var episodeCount = 0
    // The cache is fetched once and reused for every episode in the loop.
    val cache = VideoCacheManager.getCache(context)

    for (ui in episodes) {
        val epId = ui.data.epId
        editor.remove("is_downloaded_$epId")
        editor.remove("metadata_$epId")
        editor.remove("type_$epId")
        editor.remove("download_time_$epId")
        // A failure to remove one video is swallowed, so the loop still clears the remaining
        // episodes and the counter is still updated.
        try {
            cache.removeResource(ui.data.videoUrl)
        } catch (e: Exception) {
            // Ignore
        }
        // Each list entry counts once, so the counter drops by exactly episodes.size. An empty
        // list leaves the counter unchanged apart from rewriting it.
        episodeCount++
    }
    val currentCount = prefs.getInt("downloaded_episodes_count", 0)
    // Clamped at 0. For example, a stored count of 3 with 5 episodes deleted is written as 0, not
    // -2.
    editor.putInt("downloaded_episodes_count", Math.max(0, currentCount - episodeCount))
    // apply() updates the in-memory preferences at once and writes to disk in the background, so a
    // reload started by onComplete already sees the removed keys.
    editor.apply()
    onComplete()
}

/**
 * Clears the movie's four preference keys built from its cve, lowers the movie counter by one but
 * not below 0, and then removes its video from the cache. Unlike the episode path, the preferences
 * are committed before the cache removal is tried.
 */
fun deleteMovieFile(context: Context, movieUI: OfflineMovieUI, onComplete: () -> Unit) {
    val prefs = context.getSharedPreferences("SuperTV_Downloads", Context.MODE_PRIVATE)
    val editor = prefs.edit()
    val cve = movieUI.movie.cve
    editor.remove("is_downloaded_$cve")
    editor.remove("metadata_$cve")
    editor.remove("type_$cve")
    editor.remove("download_time_$cve")
    // With a stored count of 0, the result stays 0 instead of going to -1.
    val currentCount = prefs.getInt("downloaded_movies_count", 0)
    editor.putInt("downloaded_movies_count", Math.max(0, currentCount - 1))
    editor.apply()

    // Cache errors are ignored, so onComplete still runs and the list still reloads even if the
    // video data could not be removed.
    try {
        VideoCacheManager.getCache(context).removeResource(movieUI.videoUrl)
    } catch (e: Exception) {
        // Ignore error
    }
    onComplete()
}

/**
 * Uses binary units. For example, 1,572,864 bytes is 1.5 MiB and shows as "1.5 MB"; 2,147,483,648
 * bytes is 2048 MiB and shows as "2.00 GB". Zero or negative input shows "0 MB".
 */
fun formatBytesStr(bytes: Long): String {
    if (bytes <= 0L) return "0 MB"
    val mb = bytes.toDouble() / (1024.0 * 1024.0)
    return if (mb >= 1024.0) {
        val gb = mb / 1024.0
        "%.2f GB".format(gb)
    } else {
        "%.1f MB".format(mb)
    }
}

/**
 * The input is treated as kilobytes per second, with 1024 as the switch point. For example, 1536
 * shows as "1.5 MB/s", and 512 stays "512 KB/s" without decimals.
 */
fun formatSpeedKbps(speedKbps: Long): String {
    return if (speedKbps >= 1024L) {
        val mbps = speedKbps.toDouble() / 1024.0
        "%.1f MB/s".format(mbps)
    } else {
        "${speedKbps} KB/s"
    }
}

/**
 * Fills all the space its parent allows and centers the message in it, so the text sits in the
 * middle of the tab area.
 */
@Composable
fun EmptyStateMessage(message: String) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(message, color = Color.Gray, fontSize = 16.sp)
    }
}

/**
 * A movie row with the poster, the title and size, and play and delete buttons. The buttons only
 * call the given lambdas, so any confirmation is up to the caller.
 */
@Composable
fun ManagerMovieItem(movieUI: OfflineMovieUI, color: Color, onPlay: () -> Unit, onDelete: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(Color(0xFF151515)).padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A width of 60dp with a 2:3 aspect ratio gives a poster 90dp tall. The dark background
        // shows while the image loads or if it fails.
        AsyncImage(
            model = movieUI.movie.poster,
            contentDescription = null,
            modifier = Modifier.width(60.dp).aspectRatio(2f/3f).clip(RoundedCornerShape(4.dp)).background(Color.DarkGray),
            contentScale = ContentScale.Crop
        )
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            // Falls back to "Película" when titulo_latino is null. Long titles are cut to one line
            // with an ellipsis so the buttons keep their place.
            Text(movieUI.movie.titulo_latino ?: "Película", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text("Peso: ${formatBytesStr(movieUI.size)}", color = color, fontSize = 12.sp)
        }
        IconButton(onClick = onPlay) { Icon(Icons.Filled.PlayArrow, contentDescription = null, tint = Color.White) }
        IconButton(onClick = onDelete) { Icon(Icons.Filled.Delete, contentDescription = null, tint = Color.White) }
    }
}

/**
 * A collapsible season header inside a series. It shows the episode count and total size, and its
 * delete button passes every episode of the season.
 */
@Composable
fun ManagerSeasonGroup(
    seasonNum: String,
    episodes: List<OfflineEpisodeUI>,
    color: Color,
    onPlay: (OfflineEpisodeUI) -> Unit,
    onDeleteBatch: (List<OfflineEpisodeUI>) -> Unit
) {
    // Each season group starts collapsed and keeps its own flag, separate from the series-level
    // flag.
    var expanded by remember { mutableStateOf(false) }
    val totalSeasonSize = episodes.sumOf { it.size }

    Column(modifier = Modifier.fillMaxWidth().padding(start = 12.dp)) {
        // Season Header
        Row(
            modifier = Modifier.fillMaxWidth().clickable { expanded = !expanded }.padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text("Temporada $seasonNum", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Text("${episodes.size} caps | ${formatBytesStr(totalSeasonSize)}", color = Color.Gray, fontSize = 12.sp)
            }
            // Passes the whole season's list. The delete itself happens only through whatever
            // onDeleteBatch does with it.
            IconButton(onClick = { invokeSeasonDeleteBatch(episodes, onDeleteBatch) }, content = deleteTempIcon)
            Icon(imageVector = if (expanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown, contentDescription = null, tint = Color.Gray)
        }

        // Season Episodes
        AnimatedVisibility(visible = expanded) {
            // The expanded rows get the same onDeleteBatch, so deleting one episode goes through
            // the batch path as well.
            ManagerSeasonGroupAnimatedContent(episodes, onPlay, onDeleteBatch, color)(this)
        }
    }
}

/**
 * A card for one series. Its header shows the episode count and total size and toggles the
 * expanded state; when expanded, it lists the series' episodes grouped into ManagerSeasonGroup
 * sections.
 */
@Composable
fun ManagerSerieGroup(
    serieTitle: String,
    episodes: List<OfflineEpisodeUI>,
    celeste: Color,
    onPlay: (OfflineEpisodeUI) -> Unit,
    onDeleteBatch: (List<OfflineEpisodeUI>) -> Unit
) {
    // Held as a MutableState rather than a delegated property, because toggleSerieExpanded
    // receives the state object itself.
    val expanded = remember { mutableStateOf(false) }
    // The total covers every episode of the series across all seasons, and it is the same list the
    // delete button passes on.
    val totalSerieSize = episodes.sumOf { it.size }

    Column(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(Color(0xFF151515))) {
        // Serie Header
        Row(
            modifier = Modifier.fillMaxWidth().clickable { toggleSerieExpanded(expanded) }.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(serieTitle, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Text("${episodes.size} caps | Peso: ${formatBytesStr(totalSerieSize)}", color = celeste, fontSize = 13.sp)
            }
            IconButton(onClick = { invokeSerieDeleteBatch(episodes, onDeleteBatch) }) { Icon(Icons.Filled.Delete, contentDescription = null, tint = Color.White) }
            Icon(imageVector = if (expanded.value) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown, contentDescription = null, tint = Color.White)
        }

        // Serie Seasons
        AnimatedVisibility(visible = expanded.value) {
            // Grouping is only computed while the section is expanded, because this content is
            // composed only when it is visible.
            val bySeason = episodes.groupBy { it.data.season }
            Column(modifier = Modifier.fillMaxWidth().background(Color(0xFF0F0F0F)).padding(bottom = 8.dp)) {
                // Seasons are ordered numerically, so "10" sorts after "2" rather than before it.
                // A season label that is not a number counts as 0 and sorts first; labels of the
                // same number then sort by their text, so each label keeps its own group.
                for ((seasonNum, seasonEps) in bySeason.toSortedMap(compareBy<String> { it.toIntOrNull() ?: 0 }.thenBy { it })) {
                    ManagerSeasonGroup(seasonNum, seasonEps, celeste, onPlay, onDeleteBatch)
                }
            }
        }
    }
}

/**
 * One queue card built from a WorkInfo. A running download shows its percentage, speed, progress
 * bar and bytes; any other state shows a waiting message.
 */
@Composable
fun QueueItemCard(workInfo: WorkInfo, color: Color, onCancel: () -> Unit) {
    val isRunning = workInfo.state == WorkInfo.State.RUNNING
    // Missing progress keys read as 0, so a just-started or waiting job shows 0% and 0 KB/s.
    val progress = workInfo.progress.getInt("progress", 0)
    val speedKbps = workInfo.progress.getLong("speed_kbps", 0L)
    val bytesCached = workInfo.progress.getLong("bytes_cached", 0L)
    val totalBytes = workInfo.progress.getLong("total_bytes", 0L)

    // The first tag that starts with "download_" decides the label. A tag containing "ep_" marks
    // an episode; no matching tag gives "", which falls through to the movie label and icon.
    val typeTag = workInfo.tags.find { it.startsWith("download_") } ?: ""
    val isEpisode = typeTag.contains("ep_")
    val label = if (isEpisode) "Capítulo en cola" else "Película en cola"
    val iconVector = if (isEpisode) Icons.Filled.Tv else Icons.Filled.Movie

    Row(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(Color(0xFF151515)).padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(iconVector, contentDescription = null, tint = color, modifier = Modifier.size(36.dp))
        Spacer(Modifier.width(16.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(label, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            if (isRunning) {
                Text("Descargando: $progress% | ${formatSpeedKbps(speedKbps)}", color = color, fontSize = 13.sp)
                Spacer(Modifier.height(6.dp))
                // The percentage is turned into a 0..1 fraction; for example, 45 becomes 0.45 of
                // the bar.
                LinearProgressIndicator(
                    progress = progress / 100f,
                    modifier = Modifier.fillMaxWidth().height(4.dp).clip(RoundedCornerShape(2.dp)),
                    color = color,
                    trackColor = Color.DarkGray
                )
                Spacer(Modifier.height(4.dp))
                // When total_bytes is missing or 0, the right side reads "Calculando..." instead
                // of "0 MB".
                Text("${formatBytesStr(bytesCached)} / ${if (totalBytes > 0L) formatBytesStr(totalBytes) else "Calculando..."}", color = Color.Gray, fontSize = 12.sp)
            } else {
                Text("En cola de espera... ⏳", color = Color.Gray, fontSize = 14.sp)
            }
        }
        Spacer(Modifier.width(12.dp))
        IconButton(onClick = onCancel) { Icon(Icons.Filled.Close, contentDescription = null, tint = Color.White) }
    }
}

// The members that the Java handler classes name (DownloadsManagerScreenKt.f); the screen's own code calls them.

/** The lists' rows: one per downloaded movie, with play and delete (which asks first). */
fun addMovieItems(moviesList: MutableState<List<OfflineMovieUI>>, color: Long, onPlayMovie: (MovieItem) -> Unit, movieDeleteTarget: MutableState<OfflineMovieUI?>, scope: LazyListScope): Any {
    // The list is read once here, so the rows use this snapshot until the state changes and the
    // LazyColumn content is rebuilt.
    val movies = moviesList.value
    scope.items(movies.size) { MovieItemContent(movies, Color(color.toULong()), onPlayMovie, movieDeleteTarget)(this, it) }
    return Unit
}

/** One lazy item per series holding its whole expandable group, so the expanded state is kept per item. */
fun addSeriesGroups(seriesMap: MutableState<Map<String, List<OfflineEpisodeUI>>>, color: Long, onPlayEpisode: (OfflineEpisodeData) -> Unit, batchDeleteTarget: MutableState<List<OfflineEpisodeUI>?>, scope: LazyListScope): Any {
    // Series appear in the map's own iteration order, because nothing here sorts them.
    for ((title, eps) in seriesMap.value) {
        scope.item { SerieEpisodesContent(title, eps, Color(color.toULong()), onPlayEpisode, batchDeleteTarget)(this) }
    }
    return Unit
}

/** The queue's cards; each card's X cancels its own download. */
fun addQueueItems(queue: ArrayList<WorkInfo>, color: Long, context: Context, scope: LazyListScope): Any {
    // Items are addressed by index into the given list, so the list must not change while this
    // content is in use.
    scope.items(queue.size) { DownloadsQueueItemContent(queue, Color(color.toULong()), context)(this, it) }
    return Unit
}

/** Keeps queueInfos in step with the unique work "DownloadQueue", the name the downloads are enqueued under. */
fun observeDownloadQueue(context: Context, queueInfos: MutableState<List<WorkInfo>>, scope: DisposableEffectScope): DisposableEffectResult {
    // The LiveData carries the WorkInfo of every work enqueued under that unique name, including
    // work that has already finished.
    val queueLiveData = WorkManager.getInstance(context).getWorkInfosForUniqueWorkLiveData("DownloadQueue")
    val observer = WorkInfoObserver(0, queueInfos)
    // observeForever is not tied to a lifecycle, so the removal in onDispose is the only thing
    // that stops updates when the screen leaves composition.
    queueLiveData.observeForever(observer)
    return scope.onDispose { queueLiveData.removeObserver(observer) }
}

/**
 * Replaces the whole list, which recomposes every reader of queueInfos, such as the queue tab.
 */
fun setWorkInfos(queueInfos: MutableState<List<WorkInfo>>, infos: List<WorkInfo>) {
    queueInfos.value = infos
}

/** Cancels every running and waiting download together. */
fun onDownloadsAction(context: Context): Any {
    // cancelUniqueWork cancels every work under that name, so both the running download and the
    // ones still waiting stop.
    WorkManager.getInstance(context).cancelUniqueWork("DownloadQueue")
    return Unit
}

/**
 * Returns whatever onBack returns, as Any.
 */
fun invokeCallback(onBack: () -> Unit): Any = onBack()

/** Deletes the movie the dialog asks about; the lists reload once it is gone, and the dialog closes at once. */
fun deleteSelectedMovie(context: Context, movieDeleteTarget: MutableState<OfflineMovieUI?>, refreshTrigger: MutableIntState): Any {
    // This requires a non-null target; a null value throws a NullPointerException before any
    // deletion starts.
    deleteMovieFile(context, movieDeleteTarget.value!!) { incrementRefreshTrigger(refreshTrigger) }
    movieDeleteTarget.value = null
    return Unit
}

/** Deletes the episodes the dialog asks about (a series, a season or one episode), then reloads the lists. */
fun confirmBatchDelete(context: Context, batchDeleteTarget: MutableState<List<OfflineEpisodeUI>?>, refreshTrigger: MutableIntState): Any {
    // This requires a non-null target list; with an empty list, only the counter is rewritten and
    // the lists reload.
    deleteEpisodesBatch(context, batchDeleteTarget.value!!) { incrementRefreshTrigger(refreshTrigger) }
    batchDeleteTarget.value = null
    return Unit
}

/** Bumping the trigger restarts the LaunchedEffect keyed on it, which reloads the lists and the space used. */
fun incrementRefreshTrigger(refreshTrigger: MutableIntState): Any {
    // The increment reaches the LaunchedEffect through the state's key, not through any direct
    // call.
    refreshTrigger.intValue++
    return Unit
}

/**
 * Setting the target to null removes the movie dialog on the next composition.
 */
fun clearMovieDeleteTarget(movieDeleteTarget: MutableState<OfflineMovieUI?>): Any {
    movieDeleteTarget.value = null
    return Unit
}

/**
 * Has the same effect as clearMovieDeleteTarget.
 */
fun clearDeleteTarget(movieDeleteTarget: MutableState<OfflineMovieUI?>): Any = clearMovieDeleteTarget(movieDeleteTarget)

/**
 * Setting the target to null removes the batch dialog on the next composition.
 */
fun clearBatchDeleteTarget(batchDeleteTarget: MutableState<List<OfflineEpisodeUI>?>): Any {
    batchDeleteTarget.value = null
    return Unit
}

/**
 * Has the same effect as clearBatchDeleteTarget.
 */
fun clearSeriesDeleteTarget(batchDeleteTarget: MutableState<List<OfflineEpisodeUI>?>): Any = clearBatchDeleteTarget(batchDeleteTarget)

/**
 * Flips the flag, so each call alternates between collapsed and expanded.
 */
fun toggleSerieExpanded(expanded: MutableState<Boolean>): Any {
    expanded.value = !expanded.value
    return Unit
}

/**
 * Unwraps the UI item and passes only its data to the player callback.
 */
fun playEpisode(onPlayEpisode: (OfflineEpisodeData) -> Unit, episode: OfflineEpisodeUI): Any = onPlayEpisode(episode.data)

/**
 * A non-null list opens the batch confirmation dialog; its size and summed sizes fill the message.
 */
fun setBatchDeleteTarget(batchDeleteTarget: MutableState<List<OfflineEpisodeUI>?>, episodes: List<OfflineEpisodeUI>): Any {
    batchDeleteTarget.value = episodes
    return Unit
}

/** A series' delete button: all its episodes. */
fun invokeSerieDeleteBatch(episodes: List<OfflineEpisodeUI>, onDeleteBatch: (List<OfflineEpisodeUI>) -> Unit): Any = onDeleteBatch(episodes)

/** A season's delete button: its episodes. */
fun invokeSeasonDeleteBatch(episodes: List<OfflineEpisodeUI>, onDeleteBatch: (List<OfflineEpisodeUI>) -> Unit): Any = onDeleteBatch(episodes)

/**
 * Forwards the UI item as it is, unlike playEpisode, which unwraps it.
 */
fun invokePlayCallback(onPlay: (OfflineEpisodeUI) -> Unit, episode: OfflineEpisodeUI): Any = onPlay(episode)

/** One episode's delete button: the batch path with that episode alone, so the same dialog asks first. */
fun invokeDeleteCallback(onDeleteBatch: (List<OfflineEpisodeUI>) -> Unit, episode: OfflineEpisodeUI): Any = onDeleteBatch(listOf(episode))

/**
 * The value must stay within 0..2, because the tab indicator indexes tabPositions with it.
 */
fun selectTab(index: Int, selectedTab: MutableState<Int>): Any {
    selectedTab.value = index
    return Unit
}

/**
 * Forwards to the screen with the same three callbacks.
 */
@Composable
fun recomposeDownloadsManagerScreen(onBack: () -> Unit, onPlayMovie: (MovieItem) -> Unit, onPlayEpisode: (OfflineEpisodeData) -> Unit, changed: Int): Any =
    DownloadsManagerScreen(onBack, onPlayMovie, onPlayEpisode)

/**
 * Forwards the message to EmptyStateMessage.
 */
@Composable
fun recomposeEmptyStateMessage(message: String, changed: Int): Any = EmptyStateMessage(message)

/**
 * Rebuilds the Color from its packed Long bits before forwarding.
 */
@Composable
fun recomposeManagerSerieGroup(serieTitle: String, episodes: List<OfflineEpisodeUI>, color: Long, onPlay: (OfflineEpisodeUI) -> Unit, onDeleteBatch: (List<OfflineEpisodeUI>) -> Unit, changed: Int): Any =
    ManagerSerieGroup(serieTitle, episodes, Color(color.toULong()), onPlay, onDeleteBatch)

/**
 * Rebuilds the Color from its packed Long bits before forwarding.
 */
@Composable
fun recomposeManagerSeasonGroup(seasonNum: String, episodes: List<OfflineEpisodeUI>, color: Long, onPlay: (OfflineEpisodeUI) -> Unit, onDeleteBatch: (List<OfflineEpisodeUI>) -> Unit, changed: Int): Any =
    ManagerSeasonGroup(seasonNum, episodes, Color(color.toULong()), onPlay, onDeleteBatch)

/**
 * Rebuilds the Color from its packed Long bits before forwarding the WorkInfo and the cancel
 * callback.
 */
@Composable
fun recomposeQueueItemCard(workInfo: WorkInfo, color: Long, onCancel: () -> Unit, changed: Int): Any = QueueItemCard(workInfo, Color(color.toULong()), onCancel)
