package com.zalvatro.v6

import androidx.compose.runtime.MutableState

class DeleteMovieAction(
    private val movieUI: OfflineMovieUI,
    private val movieDeleteTarget: MutableState<OfflineMovieUI?>
) {
    operator fun invoke() {
        // Only marks the movie for confirmation; nothing is deleted here.
        movieDeleteTarget.value = movieUI
    }
}
