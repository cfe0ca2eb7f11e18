/*
 * Composes one series group in a lazy list. It passes the title, episodes and colour to
 * ManagerSerieGroup with two remembered lambdas. One forwards a tapped episode and the play
 * callback to playEpisode. The other forwards an episode list and the shared delete state to
 * setBatchDeleteTarget.
 */
package com.zalvatro.v6

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.zalvatro.app.ManagerSerieGroup
import com.zalvatro.app.OfflineEpisodeData
import com.zalvatro.app.OfflineEpisodeUI
import com.zalvatro.app.playEpisode
import com.zalvatro.app.setBatchDeleteTarget

internal class SerieEpisodesContent(
    private val serieTitle: String,
    private val episodes: List<OfflineEpisodeUI>,
    private val celeste: Color,
    private val onPlayEpisode: (OfflineEpisodeData) -> Unit,
    private val batchDeleteTarget: MutableState<List<OfflineEpisodeUI>?>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // This is rebuilt only when onPlayEpisode changes; the trailing Unit makes the lambda
        // return Unit.
        val onPlay = remember(onPlayEpisode) { { ep: OfflineEpisodeUI -> playEpisode(onPlayEpisode, ep); Unit } }
        // With no keys, the state object captured at first composition stays in use across
        // recompositions.
        val setTarget = remember { { eps: List<OfflineEpisodeUI> -> setBatchDeleteTarget(batchDeleteTarget, eps); Unit } }
        ManagerSerieGroup(
            serieTitle,
            episodes,
            celeste,
            onPlay,
            setTarget  // recibe List, batchDeleteTarget es MutableState<List<>?>
        )
    }
}
