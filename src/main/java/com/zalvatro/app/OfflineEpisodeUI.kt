package com.zalvatro.app

/**
 * Screen object for a downloaded episode, kept with its size.
 */
data class OfflineEpisodeUI(
    val data: OfflineEpisodeData,
    val size: Long,
)
