/*
 * Zero-argument action that forwards a captured MovieItem, a two-argument play callback and two
 * MutableState holders to a SerieDetallesScreenKt helper picked by mode. The callback is not
 * called here, only passed on.
 */
package com.zalvatro.app;

import androidx.compose.runtime.MutableState;

import com.zalvatro.v6.network.MovieItem;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class DetailActionHandler implements Function0 {
    // selects which callback body invoke() runs
    public final int mode;
    public final MovieItem item;
    public final Function2 onPlay;
    public final MutableState state;
    public final MutableState state1;

    public DetailActionHandler(MovieItem item, Function2 onPlay, MutableState state, MutableState state1, int mode) {
        this.mode = mode;
        this.item = item;
        this.onPlay = onPlay;
        this.state = state;
        this.state1 = state1;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                return SerieDetallesScreenKt.playEpisode(item, onPlay, state, state1);
            // Mode 0 reaches playEpisode, and every other value reaches handleItemAction.
            default:
                return SerieDetallesScreenKt.handleItemAction(item, onPlay, state, state1);
        }
    }
}
