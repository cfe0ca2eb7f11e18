/*
 * Composable key renderer for the search and live-TV screens. Both branches take the same captured
 * text, color, modifier, click callback, index and limit, plus the Composer and changed-flags
 * Integer passed to invoke. They differ only in which screen's key lambda receives them.
 */
package com.zalvatro.app;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class KeyComposableRenderer implements Function2 {
    // selects which callback body invoke() runs
    public final int mode;
    public final String text;
    public final long color;
    public final Modifier modifier;
    public final Function0 onClick;
    public final int index;
    public final int limit;

    public KeyComposableRenderer(String text, long color, Modifier modifier, Function0 onClick, int index, int limit, int mode) {
        this.mode = mode;
        this.text = text;
        this.color = color;
        this.modifier = modifier;
        this.onClick = onClick;
        this.index = index;
        this.limit = limit;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Mode 0 selects the search-screen key and any other value selects the live-TV key. p2
        // must be a non-null Integer, since it is unboxed.
        switch (this.mode) {
            case 0:
                Composer composer = (Composer) p1;
                int changed = ((Integer) p2).intValue();
                return BuscarScreenKt.keyboardKeyLambda(text, color, modifier, onClick, index, limit, composer, changed);
            default:
                Composer composer2 = (Composer) p1;
                int changed2 = ((Integer) p2).intValue();
                return LiveTvScreenKt.liveTvKeyLambda(text, color, modifier, onClick, index, limit, composer2, changed2);
        }
    }
}
