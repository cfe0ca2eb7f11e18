/*
 * Acts as a two-argument composable body of a Composer and an Integer. It reuses the captured
 * category, map and int to recompose either a movie or a series category header.
 */
package com.zalvatro.app;

import androidx.compose.runtime.Composer;

import com.zalvatro.v6.network.MovieCategory;

import java.util.Map;

import kotlin.jvm.functions.Function2;

public final class MovieCategoryComposable implements Function2 {
    // Selects which lambda body invoke() runs.
    public final int kind;
    public final MovieCategory category;
    public final Map itemMap;
    /**
     * A captured int passed back unchanged, alongside the per-call int from invoke's second
     * argument.
     */
    public final int changed;

    public MovieCategoryComposable(MovieCategory category, Map itemMap, int changed, int kind) {
        this.kind = kind;
        this.category = category;
        this.itemMap = itemMap;
        this.changed = changed;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        // Unboxes before branching, so a null second argument throws NullPointerException for
        // every kind.
        int intValue = (Integer) obj2;
        // Kind 0 recomposes the movie header, and any other value the series header.
        switch (this.kind) {
            case 0:
                return MoviesScreenKt.recomposeMovieCategoryHeader(this.category, this.itemMap, this.changed, composer, intValue);
            default:
                return SeriesScreenKt.recomposeSeriesCategoryHeader(this.category, this.itemMap, this.changed, composer, intValue);
        }
    }
}
