/*
 * Holds a name and number with the list of episodes grouped under them.
 */
package com.zalvatro.app

import com.zalvatro.v6.network.EpisodeData

data class SeasonUiModel(
    val name: String,
    val number: Int,
    val episodes: List<EpisodeData>
)
