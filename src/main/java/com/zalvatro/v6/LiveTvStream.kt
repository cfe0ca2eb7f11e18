package com.zalvatro.v6

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import com.zalvatro.v6.network.LiveTvChannel
import com.zalvatro.v6.network.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** A live TV player whose streams load through the app's own HTTP client. */
@OptIn(UnstableApi::class)
fun createSplitPlayer(context: Context): ExoPlayer =
    ExoPlayer.Builder(context)
        .setMediaSourceFactory(DefaultMediaSourceFactory(OkHttpDataSource.Factory(RetrofitClient.okHttpClient)))
        .build()

/** Hands the channel's stream to the player and starts it. */
fun loadStreamFn(coroutineScope: CoroutineScope, channel: LiveTvChannel, exoPlayer: ExoPlayer) {
    // The player calls run in the launched coroutine. ExoPlayer must be used on its application
    // thread, so the scope's dispatcher has to be that thread.
    coroutineScope.launch {
        // Replaces whatever was playing, so switching channels drops the previous stream.
        exoPlayer.setMediaItem(MediaItem.fromUri(channel.url_video))
        exoPlayer.prepare()
        exoPlayer.play()
    }
}
