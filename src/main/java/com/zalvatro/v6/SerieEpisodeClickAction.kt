/*
 * Click action giving an episode's url_video and a key built from cve, temporada and capitulo to
 * playAndSaveEpisode.
 */
package com.zalvatro.v6

import com.zalvatro.v6.network.EpisodeData
import com.zalvatro.v6.network.MovieItem

class SerieEpisodeClickAction(
    private val episode: EpisodeData,
    private val serie: MovieItem,
    private val playAndSaveEpisode: (String, String) -> Unit
) : () -> Unit {
    override fun invoke() {
        // A null url_video makes the click do nothing.
        episode.url_video?.let { playAndSaveEpisode(it, "ep_${serie.cve}_${episode.temporada}_${episode.capitulo}") }
    }
}
