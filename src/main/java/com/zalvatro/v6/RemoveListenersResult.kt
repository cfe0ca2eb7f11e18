/*
 * Undoes a player screen's setup on disposal: it detaches each player's listener and returns the
 * activity orientation to unspecified.
 */
package com.zalvatro.v6

import com.zalvatro.app.setActivityOrientation
import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class RemoveListenersResult(
    private val players: List<ExoPlayer>,
    private val context: Context,
    private val listeners: List<Player.Listener>
) : DisposableEffectResult {
    override fun dispose() {
        // Listeners are matched to players by position, so listeners needs at least as many
        // entries as players.
        players.forEachIndexed { i, player -> player.removeListener(listeners[i]) }
        context.setActivityOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
    }
}
