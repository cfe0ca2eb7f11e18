/*
 * Pairs a LazyListState with a MutableState as a no-argument predicate. invoke() asks one of four
 * near-end checks and returns its result boxed as a Boolean.
 */
package com.zalvatro.app;

import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

public final class ListScrollChecker implements Function0 {
    // Selects which lambda body invoke() runs.
    public final int kind;
    public final LazyListState listState;
    public final MutableState state;

    public ListScrollChecker(LazyListState listState, MutableState state, int kind) {
        this.kind = kind;
        this.listState = listState;
        this.state = state;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Kinds 0 and 1 check the movie list and movie category list, and kind 2 checks the series
        // list. Any other kind checks the series category list.
        switch (this.kind) {
            case 0:
                return Boolean.valueOf(MoviesScreenKt.isMovieListNearEnd(this.listState, this.state));
            case 1:
                return Boolean.valueOf(MoviesScreenKt.isMovieCategoryListNearEnd(this.listState, this.state));
            case 2:
                return Boolean.valueOf(SeriesScreenKt.isSeriesListNearEnd(this.listState, this.state));
            default:
                return Boolean.valueOf(SeriesScreenKt.isSeriesCategoryListNearEnd(this.listState, this.state));
        }
    }
}
