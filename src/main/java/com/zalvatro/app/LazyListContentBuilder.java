/*
 * Captures an item list and an enabled flag. When invoked with a LazyListScope, it passes both to
 * the movie or series category builder chosen by kind.
 */
package com.zalvatro.app;

import androidx.compose.foundation.lazy.LazyListScope;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class LazyListContentBuilder implements Function1 {
    // Selects which lambda body invoke() runs.
    public final int kind;
    public final List items;
    public final boolean enabled;

    public LazyListContentBuilder(int kind, List items, boolean enabled) {
        this.kind = kind;
        this.items = items;
        this.enabled = enabled;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Only kind 0 means movies. Any other kind, not just 1, builds series categories.
        switch (this.kind) {
            case 0:
                return MoviesScreenKt.movieCategoriesContent(this.items, this.enabled, (LazyListScope) obj);
            default:
                return SeriesScreenKt.seriesCategoriesContent(this.items, this.enabled, (LazyListScope) obj);
        }
    }
}
