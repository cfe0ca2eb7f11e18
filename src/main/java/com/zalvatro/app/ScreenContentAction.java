/*
 * Captures what a movie or series category screen needs to load another page and, on invoke(),
 * hands it to loadMoreMovies or loadMoreSeries according to kind. The same scope, states and maps
 * are passed on each call, so repeated invocations act on one shared set of objects. invoke()
 * returns whatever the loader returns.
 */
package com.zalvatro.app;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;

import com.zalvatro.v6.network.MovieCategory;

import java.util.Map;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CoroutineScope;

public final class ScreenContentAction implements Function0 {
    // Selects which lambda body invoke() runs.
    public final int kind;
    public final boolean enabled;
    public final CoroutineScope scope;
    public final MutableState firstState;
    public final MutableState secondState;
    public final MutableIntState pageState;
    public final String label;
    public final MovieCategory category;
    public final Map firstMap;
    public final Map secondMap;
    public final Map thirdMap;
    public final MutableState thirdState;
    public final MutableIntState indexState;

    /**
     * invoke() forwards these values by position. The three Maps and the three MutableStates share
     * raw types, so swapping any of them compiles but passes the wrong object.
     */
    public ScreenContentAction(boolean enabled, CoroutineScope scope, MutableState firstState, MutableState secondState, MutableIntState pageState, String label, MovieCategory category, Map firstMap, Map secondMap, Map thirdMap, MutableState thirdState, MutableIntState indexState, int kind) {
        this.kind = kind;
        this.enabled = enabled;
        this.scope = scope;
        this.firstState = firstState;
        this.secondState = secondState;
        this.pageState = pageState;
        this.label = label;
        this.category = category;
        this.firstMap = firstMap;
        this.secondMap = secondMap;
        this.thirdMap = thirdMap;
        this.thirdState = thirdState;
        this.indexState = indexState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Kind 0 loads movies, and any other value loads series, with identical argument lists.
        switch (this.kind) {
            case 0:
                return MoviesScreenKt.loadMoreMovies(this.enabled, this.scope, this.firstState, this.secondState, this.pageState, this.label, this.category, this.firstMap, this.secondMap, this.thirdMap, this.thirdState, this.indexState);
            default:
                return SeriesScreenKt.loadMoreSeries(this.enabled, this.scope, this.firstState, this.secondState, this.pageState, this.label, this.category, this.firstMap, this.secondMap, this.thirdMap, this.thirdState, this.indexState);
        }
    }
}
