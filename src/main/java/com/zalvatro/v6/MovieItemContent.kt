/*
 * Composes one row of a lazy movie list. It reads the movie at the given index and passes it, the
 * colour, and the play and delete actions to ManagerMovieItem.
 */
package com.zalvatro.v6

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.zalvatro.app.ManagerMovieItem
import com.zalvatro.app.OfflineMovieUI
import com.zalvatro.v6.network.MovieItem

class MovieItemContent(
    private val items: List<OfflineMovieUI>,
    private val celeste: Color,
    private val onPlayMovie: (MovieItem) -> Unit,
    private val movieDeleteTarget: MutableState<OfflineMovieUI?>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val movie = items[index]
        // Keyed on both callback and movie, so either one changing rebuilds the play action.
        val onPlay = remember(onPlayMovie, movie) { PlayMovieAction(onPlayMovie, movie) }
        // Keyed only on the movie, so a new movieDeleteTarget instance is ignored until the movie
        // changes.
        val onDelete = remember(movie) {
            DeleteMovieAction(movie, movieDeleteTarget)
        }
        ManagerMovieItem(movie, celeste, onPlay, onDelete)
    }
}
