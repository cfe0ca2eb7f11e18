/*
 * Builds the offline downloads view from two sources. It scans the private downloads preferences
 * for entries flagged as downloaded, and decodes each one's JSON metadata as a movie or a series
 * episode. It then sums the bytes the video cache holds for that entry's URL. LoadOfflineData
 * writes the results into Compose state, and those writes are what refresh the screen.
 */
package com.zalvatro.v6

import android.content.Context
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.google.gson.Gson
import com.zalvatro.app.OfflineEpisodeData
import com.zalvatro.app.OfflineEpisodeUI
import com.zalvatro.app.OfflineMovieUI
import com.zalvatro.app.VideoCacheManager
import com.zalvatro.v6.network.MovieItem

class LoadOfflineData(
    private val context: Context,
    private val totalCacheSpace: MutableLongState,
    private val moviesList: MutableState<List<OfflineMovieUI>>,
    private val seriesMap: MutableState<Map<String, List<OfflineEpisodeUI>>>
) {
    /**
     * loadOfflineContent never suspends, so the preferences and cache reads run to completion on
     * the caller's coroutine thread.
     */
    suspend operator fun invoke() {
        loadOfflineContent(context, { totalCacheSpace.longValue = it }, { moviesList.value = it }, { seriesMap.value = it })
    }
}

/** The downloads marked in SuperTV_Downloads and the cache's space in use, handed to the three callbacks. */
fun loadOfflineContent(
    context: Context,
    totalCacheSpace: (Long) -> Unit,
    moviesList: (List<OfflineMovieUI>) -> Unit,
    seriesMap: (Map<String, List<OfflineEpisodeUI>>) -> Unit
) {
    val prefs = context.getSharedPreferences("SuperTV_Downloads", Context.MODE_PRIVATE)
    val cache = VideoCacheManager.getCache(context)

    // This is reported before any entry is decoded, so the total still appears if every entry
    // fails.
    totalCacheSpace(cache.cacheSpace)

    val newMovies = mutableListOf<OfflineMovieUI>()
    val newEpisodes = mutableListOf<OfflineEpisodeUI>()

    // Only a stored Boolean true counts. For example, the key "is_downloaded_42" yields the id
    // "42", whose data is then read from "type_42" and "metadata_42".
    prefs.all.forEach { (key, value) ->
        if (key.startsWith("is_downloaded_") && value == true) {
            val uniqueId = key.removePrefix("is_downloaded_")
            val type = prefs.getString("type_$uniqueId", "")
            val metadataJson = prefs.getString("metadata_$uniqueId", "")

            // Entries with no metadata are skipped. So are entries whose type is neither "movie"
            // nor "serie", including the "" default.
            if (!metadataJson.isNullOrEmpty()) {
                try {
                    if (type == "movie") {
                        val movie = Gson().fromJson(metadataJson, MovieItem::class.java)
                        val videoUrl = movie.videos?.firstOrNull()?.url ?: ""
                        // Bytes of this video currently held in the cache
                        var bytes = 0L
                        cache.getCachedSpans(videoUrl)?.forEach { bytes += it.length }
                        newMovies.add(OfflineMovieUI(movie, videoUrl, bytes))
                    } else if (type == "serie") {
                        // Series metadata is a flat JSON object. Any field missing from it falls
                        // back to the defaults below, so a bare object still yields episode 1 of
                        // season 1.
                        val rawMap = Gson().fromJson(metadataJson, Map::class.java) as Map<String, Any?>
                        val videoUrl = rawMap["video_url"]?.toString() ?: ""
                        var bytes = 0L
                        cache.getCachedSpans(videoUrl)?.forEach { bytes += it.length }

                        val epData = OfflineEpisodeData(
                            epId = uniqueId,
                            serieCve = rawMap["serie_cve"]?.toString() ?: "",
                            serieTitle = rawMap["serie_title"]?.toString() ?: "Serie",
                            epTitle = rawMap["ep_title"]?.toString() ?: "Capítulo",
                            season = rawMap["ep_season"]?.toString() ?: "1",
                            episode = rawMap["ep_number"]?.toString() ?: "1",
                            image = rawMap["ep_image"]?.toString() ?: "",
                            videoUrl = videoUrl
                        )
                        newEpisodes.add(OfflineEpisodeUI(epData, bytes))
                    }
                } catch (e: Exception) {
                    // A malformed entry is logged and dropped, and the scan continues with the
                    // next one.
                    e.printStackTrace()
                }
            }
        }
    }

    // Both results are published only after the whole scan, so observers never see a half-built
    // list.
    moviesList(newMovies)
    // Episodes are grouped by series title alone. Two series that share a title therefore merge
    // into one group.
    seriesMap(newEpisodes.groupBy { it.data.serieTitle })
}
