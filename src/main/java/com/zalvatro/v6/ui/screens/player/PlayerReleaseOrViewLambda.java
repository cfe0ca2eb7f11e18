/*
 * A Function1 capturing one ExoPlayer. Variant 0 passes it with a DisposableEffectScope to
 * releasePlayerOnDispose, and any other value passes it with a Context to createPlayerView.
 */
package com.zalvatro.v6.ui.screens.player;

import android.content.Context;

import androidx.compose.runtime.DisposableEffectScope;
import androidx.media3.exoplayer.ExoPlayer;

import kotlin.jvm.functions.Function1;

public final class PlayerReleaseOrViewLambda implements Function1 {
    public final int variant;
    public final ExoPlayer player;

    public PlayerReleaseOrViewLambda(ExoPlayer exoPlayer, int variant) {
        this.variant = variant;
        this.player = exoPlayer;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                return PlayerScreenKt.releasePlayerOnDispose(this.player, (DisposableEffectScope) obj);
            default:
                return PlayerScreenKt.createPlayerView(this.player, (Context) obj);
        }
    }
}
