package com.zalvatro.v6

import android.content.Context
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class DeleteMovieButton(
    private val context: Context,
    private val movieDeleteTarget: MutableState<OfflineMovieUI?>,
    private val refreshTrigger: MutableIntState
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = ::deleteSelectedMovie,
            content = `ComposableSingletons$DownloadsManagerScreenKt`.`lambda-6`
        )
    }

    private fun deleteSelectedMovie() {
        // Throws if no movie is targeted; this button only makes sense while a delete target is
        // set.
        val movie = movieDeleteTarget.value!!
        deleteMovieFile(context, movie) {
            incrementRefreshTrigger()
        }
        // Cleared right after starting the delete, without waiting for the callback, so the prompt
        // closes at once.
        movieDeleteTarget.value = null
    }

    private fun incrementRefreshTrigger() {
        // Bumping the counter is the signal for observers to reload the downloads list.
        refreshTrigger.intValue++
    }
}
