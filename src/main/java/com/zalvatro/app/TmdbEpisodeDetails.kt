/*
 * Carries an episode's image URL and synopsis, either of which may be null.
 */
package com.zalvatro.app

data class TmdbEpisodeDetails(val imageUrl: String?, val synopsis: String?)
