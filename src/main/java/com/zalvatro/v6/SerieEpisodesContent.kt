package com.zalvatro.v6

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

/**
 * Item content for one series group in a lazy list; hands the group's episodes to
 * ManagerSerieGroup and routes batch-delete requests into shared state.
 */
internal class SerieEpisodesContent(
    private val serieTitle: String,
    private val episodes: List<OfflineEpisodeUI>,
    private val celeste: Color,
    private val onPlayEpisode: (OfflineEpisodeData) -> Unit,
    private val batchDeleteTarget: MutableState<List<OfflineEpisodeUI>?>
) : @Composable LazyItemScope.() -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Re-created only when onPlayEpisode changes, so the row keeps a stable callback across
        // recompositions.
        val onPlay = remember(onPlayEpisode) { { ep: OfflineEpisodeUI -> onPlayEpisode(ep.data) } }
        // No keys: batchDeleteTarget is a constructor value, so the lambda stays valid for the
        // composable's life.
        val setTarget = remember { { eps: List<OfflineEpisodeUI> -> batchDeleteTarget.value = eps } }
        ManagerSerieGroup(
            serieTitle,
            episodes,
            celeste,
            onPlay,
            setTarget  // recibe List, batchDeleteTarget es MutableState<List<>?>
        )
    }
}
