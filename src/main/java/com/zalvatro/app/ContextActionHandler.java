/*
 * Zero-argument action that passes a captured MutableState, MutableIntState, Context and
 * MovieItem, unchanged and in that order, to one of two SerieDetallesScreenKt enqueue helpers
 * chosen by mode, returning the helper's result.
 */
package com.zalvatro.app;

import android.content.Context;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;

import com.zalvatro.v6.network.MovieItem;

import kotlin.jvm.functions.Function0;

public final class ContextActionHandler implements Function0 {
    // selects which callback body invoke() runs
    public final int mode;
    public final MutableState state;
    public final MutableIntState counter;
    public final Context context;
    public final MovieItem item;

    public ContextActionHandler(MutableState state, MutableIntState counter, Context context, MovieItem item, int mode) {
        this.mode = mode;
        this.state = state;
        this.counter = counter;
        this.context = context;
        this.item = item;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                return SerieDetallesScreenKt.enqueueSeasonDownloadsFromRow(state, counter, context, item);
            // Any mode other than 0 runs enqueueSeasonDownloads; only 0 selects the row variant.
            default:
                return SerieDetallesScreenKt.enqueueSeasonDownloads(state, counter, context, item);
        }
    }
}
