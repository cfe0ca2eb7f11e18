/*
 * A click handler that marks its movie as the pending delete target by writing it into the shared
 * state.
 */
package com.zalvatro.v6

import androidx.compose.runtime.MutableState
import com.zalvatro.app.OfflineMovieUI

class DeleteMovieAction(
    private val movieUI: OfflineMovieUI,
    private val movieDeleteTarget: MutableState<OfflineMovieUI?>
) : () -> Unit {
    override operator fun invoke() {
        movieDeleteTarget.value = movieUI
    }
}
