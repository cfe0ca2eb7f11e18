/*
 * Composable renderer that passes a captured text and index, plus the Composer and changed-flags
 * Integer given to invoke. They go to the downloads empty-state message in mode 0, or to the start
 * screen for any other mode.
 */
package com.zalvatro.app;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

public final class TitledComposableRenderer implements Function2 {
    // selects which callback body invoke() runs
    public final int mode;
    public final String text;
    public final int index;

    public TitledComposableRenderer(String text, int index, int mode) {
        this.mode = mode;
        this.text = text;
        this.index = index;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (this.mode) {
            case 0:
                Composer composer = (Composer) p1;
                // Unboxing p2 throws NullPointerException when it is null.
                int changed = ((Integer) p2).intValue();
                return DownloadsManagerScreenKt.recomposeEmptyStateMessage(text, index, composer, changed);
            default:
                Composer composer2 = (Composer) p1;
                int changed2 = ((Integer) p2).intValue();
                return MainActivityKt.renderStartScreen(text, index, composer2, changed2);
        }
    }
}
