package com.zalvatro.app

/**
 * Экранный объект для скачанной серии.
 */
data class OfflineEpisodeUI(
    val data: OfflineEpisodeData,
    val size: Long,
)
