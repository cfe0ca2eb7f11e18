/*
 * Renders one episode of the selected season in a lazy list by passing the EpisodeData at the
 * given index to EpisodeItem. Each episode's focus requester is stored by index in
 * episodesFocusRequesters. The seasons' requester map and selectedSeasonIndex go to the key
 * handler, so this list and the season row share focus state.
 */
package com.zalvatro.v6

import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onKeyEvent
import com.zalvatro.app.EpisodeItem
import com.zalvatro.v6.network.EpisodeData
import com.zalvatro.v6.network.MovieItem

/**
 * Item content of the episode list of the selected season.
 */
class EpisodeItemContent(
    private val items: List<*>,
    private val episodesFocusRequesters: SnapshotStateMap<Int, FocusRequester>,
    private val serie: MovieItem,
    private val celeste: Long,
    private val prefs: SharedPreferences?,
    private val isOfflineMode: Boolean,
    private val playAndSaveEpisode: Function2<EpisodeData, MovieItem, Unit>?,
    private val seasonsFocusRequesters: SnapshotStateMap<Int, FocusRequester>,
    private val selectedSeasonIndex: MutableIntState,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Throws ClassCastException if the item at this index is not EpisodeData.
        val episodio = items[index] as EpisodeData
        // getOrPut keeps one requester per index across recompositions, so other code reading this
        // map reaches the same focus target.
        val focusRequester =
            episodesFocusRequesters.getOrPut(index) { FocusRequester() }
        // prefs must be non-null here or the !! throws; an empty fondo falls back to poster, and
        // the click handler is rebuilt only when the episode, series or callback changes.
        EpisodeItem(
            serie = serie,
            ep = episodio,
            tmdbId = serie.tmdb_id,
            tmdbImageUrl = serie.fondo.takeIf { it.length > 0 } ?: serie.poster,
            celeste = celeste,
            prefs = prefs!!,
            isStandalone = false,
            isOfflineMode = isOfflineMode,
            modifier = Modifier
                .focusRequester(focusRequester)
                .onKeyEvent(
                    remember {
                        LeftSeasonKeyHandler(
                            seasonsFocusRequesters,
                            selectedSeasonIndex
                        )
                    }),
            onClick = remember(episodio, serie, playAndSaveEpisode) {
                EpisodeClick(
                    episodio,
                    serie,
                    playAndSaveEpisode
                )
            },
        )
    }
}
