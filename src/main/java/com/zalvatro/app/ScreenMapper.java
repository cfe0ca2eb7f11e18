/*
 * Stateless one-argument function selected by kind. It turns an index, MovieItem, MovieCategory or
 * AnimatedContentTransitionScope into the key, content type or transition spec that the movie and
 * series screens ask for.
 */
package com.zalvatro.app;

import androidx.compose.animation.AnimatedContentTransitionScope;

import com.zalvatro.v6.network.MovieCategory;
import com.zalvatro.v6.network.MovieItem;

import kotlin.jvm.functions.Function1;

public final class ScreenMapper implements Function1 {
    // Selects which lambda body invoke() runs.
    public final int kind;

    /**
     * Holds only kind, so two instances with the same kind behave identically.
     */
    public ScreenMapper(int kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Kinds 0, 1, 4, 7 and 9 and the default expect an Integer, kinds 2 and 6 a MovieItem,
        // kind 8 a MovieCategory, and kinds 3 and 5 a transition scope. A wrong argument type
        // throws ClassCastException, and any kind above 9 reaches seriesIndexContentType.
        switch (this.kind) {
            case 0:
                return MoviesScreenKt.movieRowKey((Integer) obj);
            case 1:
                return MoviesScreenKt.movieRowContentType((Integer) obj);
            case 2:
                return MoviesScreenKt.movieItemKey((MovieItem) obj);
            case 3:
                return MoviesScreenKt.moviesTransitionSpec((AnimatedContentTransitionScope) obj);
            case 4:
                return SeriesScreenKt.seriesRowKey((Integer) obj);
            case 5:
                return SeriesScreenKt.seriesTransitionSpec((AnimatedContentTransitionScope) obj);
            case 6:
                return SeriesScreenKt.seriesItemKey((MovieItem) obj);
            case 7:
                return SeriesScreenKt.seriesRowContentType((Integer) obj);
            case 8:
                return SeriesScreenKt.seriesCategoryKey((MovieCategory) obj);
            case 9:
                return SeriesScreenKt.seriesIndexKey((Integer) obj);
            default:
                return SeriesScreenKt.seriesIndexContentType((Integer) obj);
        }
    }
}
