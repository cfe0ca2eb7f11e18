package com.zalvatro.v6

import com.zalvatro.v6.network.EpisodeData
import com.zalvatro.v6.network.MovieItem

/**
 * An episode's click: hands the episode and its series to playAndSaveEpisode; without one it does
 * nothing.
 */
class EpisodeClick(
    private val episode: EpisodeData,
    private val serie: MovieItem,
    private val playAndSaveEpisode: ((EpisodeData, MovieItem) -> Unit)?
) : () -> Unit {
    override fun invoke() {
        // Passes the episode and series captured at construction, the same ones on every click.
        playAndSaveEpisode?.invoke(episode, serie)
    }
}
