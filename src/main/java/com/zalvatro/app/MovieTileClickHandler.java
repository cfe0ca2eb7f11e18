/*
 * Two-argument handler called with a MovieItem and a second value whose meaning depends on mode.
 * Modes 0 and 1 read map as a SnapshotStateMap, category as a MovieCategory and p2 as an Integer
 * index, and forward to the movie or series focus recorder. Mode 2 reads map and category as two
 * more MutableState holders and p2 as a String. The two constructors fix these pairings.
 */
package com.zalvatro.app;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateMap;

import com.zalvatro.v6.CategoryAnimatedContent;
import com.zalvatro.v6.network.MovieCategory;
import com.zalvatro.v6.network.MovieItem;

import kotlin.jvm.functions.Function2;

public final class MovieTileClickHandler implements Function2 {
    // selects which callback body invoke() runs
    public final int mode;
    public final MutableState state;
    public final Object map;
    public final Object category;

    /**
     * Always sets mode 2, the branch that reads map and category as MutableState.
     */
    public MovieTileClickHandler(MutableState state, MutableState map, MutableState category) {
        this.mode = 2;
        this.state = state;
        this.map = map;
        this.category = category;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (this.mode) {
            case 0:
                {
                    SnapshotStateMap focusedItems = (SnapshotStateMap) this.map;
                    MovieCategory category = (MovieCategory) this.category;
                    MovieItem movie = (MovieItem) p1;
                    int index = ((Integer) p2).intValue();
                    return CategoryRowsContent.recordFocusedMovie(focusedItems, category, state, movie, index);
                }
            case 1:
                {
                    SnapshotStateMap focusedItems = (SnapshotStateMap) this.map;
                    MovieCategory category = (MovieCategory) this.category;
                    MovieItem serie = (MovieItem) p1;
                    int index = ((Integer) p2).intValue();
                    return CategoryAnimatedContent.recordFocusedSerie(focusedItems, category, state, serie, index);
                }
            default:
                {
                    // Reached by any mode other than 0 and 1; here the names map and category do
                    // not describe what the fields hold.
                    MutableState firstState = (MutableState) this.map;
                    MutableState secondState = (MutableState) this.category;
                    MovieItem movie = (MovieItem) p1;
                    String text = (String) p2;
                    return MainActivityKt.onCategoryMovieClicked(state, firstState, secondState, movie, text);
                }
        }
    }

    /**
     * mode must be 0 or 1 here. Any other value reaches the default branch, whose cast of the
     * SnapshotStateMap to MutableState throws ClassCastException.
     */
    public MovieTileClickHandler(SnapshotStateMap map, MovieCategory category, MutableState state, int mode) {
        this.mode = mode;
        this.map = map;
        this.category = category;
        this.state = state;
    }
}
