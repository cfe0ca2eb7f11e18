/*
 * Releases the wrapped ExoPlayer when the Compose effect that returns this result is disposed.
 */
package com.zalvatro.v6

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class BackgroundPlayerDisposable(private val backgroundExoPlayer: ExoPlayer) : DisposableEffectResult {
    override fun dispose() {
        backgroundExoPlayer.release()
    }
}
