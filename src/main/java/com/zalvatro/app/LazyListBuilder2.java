/*
 * Captures fourteen values a movie or series list body needs and acts as a one-argument function
 * that receives a LazyListScope. invoke() passes all captured values plus the scope, in a fixed
 * order, to the movie or series list-content function chosen by kind. The fields are set once in
 * the constructor and never reassigned, so each call replays the same values.
 */
package com.zalvatro.app;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateMap;
import androidx.compose.ui.focus.FocusRequester;

import com.zalvatro.v6.network.MovieItem;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class LazyListBuilder2 implements Function1 {
    // Selects which lambda body invoke() runs.
    public final int kind;
    public final MutableState firstState;
    public final SnapshotStateMap itemStates;
    public final MovieItem movie;
    /**
     * A color packed into a long, passed through unchanged.
     */
    public final long color;
    public final boolean firstFlag;
    public final boolean secondFlag;
    public final FocusRequester focusRequester;
    public final Function0 firstAction;
    public final Function0 secondAction;
    public final Function2 onItemEvent;
    public final Function0 thirdAction;
    public final Function1 onItemSelected;
    public final MutableIntState indexState;
    public final MutableState secondState;

    /**
     * invoke() forwards these values by position. Swapping two arguments of the same type, such as
     * two Function0 actions or two MutableStates, still compiles but wires the wrong value.
     */
    public LazyListBuilder2(MutableState firstState, SnapshotStateMap itemStates, MovieItem movie, long color, boolean firstFlag, boolean secondFlag, FocusRequester focusRequester, Function0 firstAction, Function0 secondAction, Function2 onItemEvent, Function0 thirdAction, Function1 onItemSelected, MutableIntState indexState, MutableState secondState, int kind) {
        this.kind = kind;
        this.firstState = firstState;
        this.itemStates = itemStates;
        this.movie = movie;
        this.color = color;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.focusRequester = focusRequester;
        this.firstAction = firstAction;
        this.secondAction = secondAction;
        this.onItemEvent = onItemEvent;
        this.thirdAction = thirdAction;
        this.onItemSelected = onItemSelected;
        this.indexState = indexState;
        this.secondState = secondState;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Kind 0 builds the movie list, and any other value builds the series list. The argument
        // must be a LazyListScope, or the cast throws.
        switch (this.kind) {
            case 0:
                return MoviesScreenKt.movieListContent(this.firstState, this.itemStates, this.movie, this.color, this.firstFlag, this.secondFlag, this.focusRequester, this.firstAction, this.secondAction, this.onItemEvent, this.thirdAction, this.onItemSelected, this.indexState, this.secondState, (LazyListScope) obj);
            default:
                return SeriesScreenKt.seriesListContent(this.firstState, this.itemStates, this.movie, this.color, this.firstFlag, this.secondFlag, this.focusRequester, this.firstAction, this.secondAction, this.onItemEvent, this.thirdAction, this.onItemSelected, this.indexState, this.secondState, (LazyListScope) obj);
        }
    }
}
