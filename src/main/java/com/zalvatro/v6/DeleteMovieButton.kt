package com.zalvatro.v6

import android.content.Context
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.zalvatro.app.OfflineMovieUI

class DeleteMovieButton(
    private val context: Context,
    private val movieDeleteTarget: MutableState<OfflineMovieUI?>,
    private val refreshTrigger: MutableIntState
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = ::deleteSelectedMovie,
            content = deleteButtonContent
        )
    }

    private fun deleteSelectedMovie() {
        // Throws if no movie is targeted; this button only makes sense while a delete target is
        // set. The target is cleared right after starting the delete, without waiting for the
        // callback, so the prompt closes at once; bumping the counter reloads the downloads list.
        com.zalvatro.app.deleteSelectedMovie(context, movieDeleteTarget, refreshTrigger)
    }
}
