/*
 * Tears down live TV playback when its disposable effect leaves composition. It detaches the
 * listener, releases the main player, clears the split-screen state holders and resets the
 * activity orientation.
 */
package com.zalvatro.app

import android.content.Context

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.zalvatro.v6.LiveTvPlayerListener

class LiveTvPlayerDisposable(
    private val exoPlayer: ExoPlayer,
    private val listener: LiveTvPlayerListener,
    private val context: Context,
    private val splitChannels: MutableState<List<LiveTvSplitChannel>>,
    private val splitShowingChannelList: MutableState<Boolean>,
    private val splitShowMenu: MutableState<Boolean>
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.removeListener(listener)
        exoPlayer.release()
        cleanupSplitPlayers(splitChannels, splitShowingChannelList, splitShowMenu)
        // SCREEN_ORIENTATION_UNSPECIFIED returns the choice of orientation to the system.
        context.setActivityOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
    }
}
