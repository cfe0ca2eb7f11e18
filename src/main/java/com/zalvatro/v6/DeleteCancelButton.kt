/*
 * Draws a text button whose click passes the shared delete-target state to the app-level
 * clearDeleteTarget, which dismisses the pending delete; its label comes from
 * downloadsCancelButtonContent.
 */
package com.zalvatro.v6

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.zalvatro.app.OfflineMovieUI

class DeleteCancelButton(
    private val movieDeleteTarget: MutableState<OfflineMovieUI?>
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = ::clearDeleteTarget,
            content = downloadsCancelButtonContent
        )
    }

    private fun clearDeleteTarget() {
        com.zalvatro.app.clearDeleteTarget(movieDeleteTarget)
    }
}
