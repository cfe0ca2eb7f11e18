/*
 * Renders one entry of the standalone episode list by passing the EpisodeData at the given index
 * to EpisodeItem with isStandalone true. Its modifier adds a fixed bottom gap and sets up no focus
 * or key handling.
 */
package com.zalvatro.v6

import android.content.SharedPreferences
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zalvatro.app.EpisodeItem
import com.zalvatro.v6.network.EpisodeData
import com.zalvatro.v6.network.MovieItem

/**
 * Item content of the standalone episode list.
 */
class EpisodeListItemContent(
    private val items: List<*>,
    private val serie: MovieItem,
    private val celeste: Long,
    private val prefs: SharedPreferences?,
    private val isOfflineMode: Boolean,
    private val playAndSaveEpisode: Function2<EpisodeData, MovieItem, Unit>?,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Throws ClassCastException if the item at this index is not EpisodeData.
        val ep = items[index] as EpisodeData
        // A null prefs makes the !! throw; an empty fondo falls back to the poster, and the click
        // handler is rebuilt only when the episode, series or callback changes.
        EpisodeItem(
            serie = serie,
            ep = ep,
            tmdbId = serie.tmdb_id,
            tmdbImageUrl = serie.fondo.takeIf { it.length > 0 } ?: serie.poster,
            celeste = celeste,
            prefs = prefs!!,
            isStandalone = true,
            isOfflineMode = isOfflineMode,
            modifier = Modifier.padding(bottom = 12.dp),
            onClick = remember(
                ep,
                serie,
                playAndSaveEpisode
            ) { EpisodeClick(ep, serie, playAndSaveEpisode) },
        )
    }
}
