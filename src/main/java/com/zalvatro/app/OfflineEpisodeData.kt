/*
 * Immutable holder of eight string fields describing one episode, its series, image and video URL.
 */
package com.zalvatro.app

data class OfflineEpisodeData(
        val epId: String,
        val serieCve: String,
        val serieTitle: String,
        val epTitle: String,
        val season: String,
        val episode: String,
        val image: String,
        val videoUrl: String
)
