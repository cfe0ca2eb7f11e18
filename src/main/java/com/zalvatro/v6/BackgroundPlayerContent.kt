/*
 * Shows the given ExoPlayer full screen through a Compose AndroidView. Invoking the class builds
 * one PlayerView for that player through the companion factory. The factory attaches the player,
 * hides the playback controls, zooms the video to fill the frame and paints a black background.
 */
package com.zalvatro.v6

import android.content.Context
import android.graphics.Color

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

/**
 * Contenido animado que muestra el reproductor de fondo a pantalla completa, sin controles.
 */
internal class BackgroundPlayerContent(private val backgroundExoPlayer: ExoPlayer) {

    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        // The factory lambda is keyed on the player, so recompositions reuse it and it changes
        // only when a different player is passed.
        val viewFactory = remember(backgroundExoPlayer) {
            { ctx: Context -> createPlayerView(backgroundExoPlayer, ctx) }
        }
        AndroidView(
            factory = viewFactory,
            modifier = Modifier.fillMaxSize()
        )
    }

    companion object {
        fun createPlayerView(player: ExoPlayer, context: Context): PlayerView = buildPlayerView(player, context)

        private fun buildPlayerView(player: ExoPlayer, ctx: Context): PlayerView {
            val pv = PlayerView(ctx)
            pv.player = player
            pv.useController = false
            // Zoom crops the video to cover the whole view instead of letterboxing it.
            pv.resizeMode = androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            pv.setBackgroundColor(Color.BLACK)
            return pv
        }
    }
}
