/*
 * Single-argument callback that receives a lazy list or grid scope and passes it, together with
 * the captured values, to a screen helper chosen by mode. first and second are stored as Object
 * because their types change per mode. Modes 0 and 2 hold a MutableState with a Function1 or a
 * Function2, while mode 1 holds an ArrayList with a Context. offset is a long passed through
 * unchanged.
 */
package com.zalvatro.app;

import android.content.Context;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.foundation.lazy.grid.LazyGridScope;
import androidx.compose.runtime.MutableState;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class LazyScopeBuilder2 implements Function1 {
    // selects which callback body invoke() runs
    public final int mode;
    public final Object first;
    public final Object second;
    public final long offset;

    public LazyScopeBuilder2(Object first, long offset, Object second, int mode) {
        this.mode = mode;
        this.first = first;
        this.offset = offset;
        this.second = second;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (this.mode) {
            case 0:
                return BuscarScreenKt.populateKeyGrid((MutableState) this.first, this.offset, (Function1) this.second, (LazyGridScope) p1);
            case 1:
                // Mode 1 expects a LazyListScope, while mode 0 and the default expect a
                // LazyGridScope; a mismatched scope throws ClassCastException.
                return DownloadsManagerScreenKt.addQueueItems((ArrayList) this.first, this.offset, (Context) this.second, (LazyListScope) p1);
            default:
                return FavoritosScreenKt.populateFavoritesGrid((MutableState) this.first, this.offset, (Function2) this.second, (LazyGridScope) p1);
        }
    }
}
