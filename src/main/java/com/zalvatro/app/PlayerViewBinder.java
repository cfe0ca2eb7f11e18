/*
 * Pairs one ExoPlayer with a one-argument callback whose argument type depends on kind. Kinds 0,
 * 1, 2, 4 and 5 expect a Context and kind 3 expects a PlayerView. Kinds 6, 7 and every other value
 * expect a DisposableEffectScope. Kinds 2 and 5 call the same inline view function.
 */
package com.zalvatro.app;

import android.content.Context;

import androidx.compose.runtime.DisposableEffectScope;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import kotlin.jvm.functions.Function1;

public final class PlayerViewBinder implements Function1 {
    public final ExoPlayer player;

    // Selects which screen's player function this instance calls.
    public final int kind;

    @Override
        public final Object invoke(Object value) {
            // Only the cast of the argument and the target function differ between branches, and
            // the same player is passed every time. A negative kind, or one above 7, reaches the
            // series dispose branch and casts its argument to DisposableEffectScope.
            switch (this.kind) {
                case 0:
                    return MoviesScreenKt.createMoviePlayerView(this.player, (Context) value);
                case 1:
                    return SeriesScreenKt.createSeriesPlayerView(this.player, (Context) value);
                case 2:
                    return LiveTvScreenKt.createInlinePlayerView(this.player, (Context) value);
                case 3:
                    return EventosScreenKt.syncPlayerToView(this.player, (PlayerView) value);
                case 4:
                    return LiveTvScreenKt.createPlayerView(this.player, (Context) value);
                case 5:
                    return LiveTvScreenKt.createInlinePlayerView(this.player, (Context) value);
                case 6:
                    return MainActivityKt.observePlayerLifecycle(this.player, (DisposableEffectScope) value);
                case 7:
                    return MoviesScreenKt.disposeMoviePlayer(this.player, (DisposableEffectScope) value);
                default:
                    return SeriesScreenKt.disposeSeriesPlayer(this.player, (DisposableEffectScope) value);
            }
        }

    public PlayerViewBinder(ExoPlayer player, int kind) {
        this.kind = kind;
        this.player = player;
    }
}
