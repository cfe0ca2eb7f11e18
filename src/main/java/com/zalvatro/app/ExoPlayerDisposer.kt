/*
 * Releases the wrapped ExoPlayer when the owning DisposableEffect leaves composition or its keys
 * change.
 */
package com.zalvatro.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class ExoPlayerDisposer(
    private val backgroundExoPlayer: ExoPlayer
) : DisposableEffectResult {
    override fun dispose() {
        backgroundExoPlayer.release()
    }
}
