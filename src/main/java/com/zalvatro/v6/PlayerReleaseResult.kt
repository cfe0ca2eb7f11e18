/*
 * Releases every player in the list when the disposable effect is disposed.
 */
package com.zalvatro.v6

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class PlayerReleaseResult(
    private val players: List<ExoPlayer>
) : DisposableEffectResult {
    override fun dispose() {
        for (p in players) p.release()
    }
}
