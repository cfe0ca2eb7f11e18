/*
 * Embeds a media3 PlayerView that shows the given ExoPlayer as a full-size Compose view, with no
 * playback controls, zoom resizing and a black background.
 */
package com.zalvatro.v6

import android.content.Context
import android.graphics.Color
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

internal class PlayerViewContent(private val backgroundExoPlayer: ExoPlayer) {

    @Composable
    operator fun invoke(animatedVisibility: AnimatedVisibilityScope) {
        AndroidView(
            factory = { ctx: Context -> createPlayerView(backgroundExoPlayer, ctx) },
            modifier = Modifier.fillMaxSize()
        )
    }

    companion object {
        @OptIn(UnstableApi::class)
        fun createPlayerView(player: ExoPlayer, context: Context): PlayerView {
            return PlayerView(context).apply {
                this.player = player
                useController = false
                // RESIZE_MODE_ZOOM fills the view and crops video whose aspect ratio differs from
                // the view's.
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                setBackgroundColor(Color.BLACK)
            }
        }
    }
}
