/*
 * Sends a one-argument callback to one of six handlers, each given the same three MutableState
 * fields plus the argument. Kinds 1, 2, 4 and any value above 4 expect a MovieItem, kind 3 a
 * SearchResultItem, and kind 0 an Integer. The handlers take the states by position, so the
 * constructor order decides which state each handler treats as which.
 */
package com.zalvatro.app;

import androidx.compose.runtime.MutableState;

import com.zalvatro.v6.network.MovieItem;
import com.zalvatro.v6.network.SearchResultItem;

import kotlin.jvm.functions.Function1;

public final class MovieActionHandler implements Function1 {
    public final MutableState primaryState;
    public final MutableState secondaryState;
    public final MutableState tertiaryState;
    public final int kind;

    public MovieActionHandler(int kind, MutableState primaryState, MutableState secondaryState, MutableState tertiaryState) {
        this.kind = kind;
        this.primaryState = primaryState;
        this.secondaryState = secondaryState;
        this.tertiaryState = tertiaryState;
    }

    @Override
    public final Object invoke(Object p0) {
        switch (this.kind) {
            case 0:
                // Only this branch passes the argument before the states. Every other branch
                // passes it last.
                return LiveTvScreenKt.removeSplitChannel((Integer) p0, this.primaryState, this.secondaryState, this.tertiaryState);
            case 1:
                return MainActivityKt.onMovieFavorited(this.primaryState, this.secondaryState, this.tertiaryState, (MovieItem) p0);
            case 2:
                return MainActivityKt.onSeriesSelected(this.primaryState, this.secondaryState, this.tertiaryState, (MovieItem) p0);
            case 3:
                return MainActivityKt.onSearchResultSelected(this.primaryState, this.secondaryState, this.tertiaryState, (SearchResultItem) p0);
            case 4:
                return MainActivityKt.onEpisodeSelected(this.primaryState, this.secondaryState, this.tertiaryState, (MovieItem) p0);
            default:
                return MainActivityKt.handleMovieSelected(this.primaryState, this.secondaryState, this.tertiaryState, (MovieItem) p0);
        }
    }
}
