/*
 * Defers drawing a video player for an ExoPlayer with a Modifier until a Composer and an Integer
 * arrive through invoke. Selector 0 renders through EventosScreenKt.renderStableVideoPlayer, and
 * any other value through LiveTvScreenKt.renderVideoPlayer. Both get the player, the modifier and
 * the two bit fields in the same order.
 */
package com.zalvatro.app;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.media3.exoplayer.ExoPlayer;

import kotlin.jvm.functions.Function2;

public final class PlayerComposable implements Function2 {
    public final int selector;
    public final ExoPlayer player;
    public final Modifier modifier;
    public final int changed;
    public final int defaultBits;

    public PlayerComposable(ExoPlayer player, Modifier modifier, int changed, int defaultBits, int i) {
        this.selector = i;
        this.player = player;
        this.modifier = modifier;
        this.changed = changed;
        this.defaultBits = defaultBits;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.selector) {
            case 0:
                Composer composer = (Composer) obj;
                // The Integer argument is unboxed, so null throws NullPointerException.
                int intValue = ((Integer) obj2).intValue();
                return EventosScreenKt.renderStableVideoPlayer(this.player, this.modifier, this.changed, this.defaultBits, composer, intValue);
            default:
                Composer composer2 = (Composer) obj;
                int intValue2 = ((Integer) obj2).intValue();
                return LiveTvScreenKt.renderVideoPlayer(this.player, this.modifier, this.changed, this.defaultBits, composer2, intValue2);
        }
    }
}
