/*
 * A click handler that passes its row's movie item to the supplied playback callback.
 */
package com.zalvatro.v6

import com.zalvatro.app.OfflineMovieUI
import com.zalvatro.v6.network.MovieItem

class PlayMovieAction(
    private val onPlayMovie: (MovieItem) -> Unit,
    private val movieUI: OfflineMovieUI
) : () -> Unit {
    override operator fun invoke() {
        onPlayMovie(movieUI.movie)
    }
}
