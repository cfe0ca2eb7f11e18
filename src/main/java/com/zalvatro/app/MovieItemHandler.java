/*
 * Turns a click on a movie, an offline episode or a section into a call that updates a shared
 * group of MutableState holders. The first constructor takes the selector and keeps a sixth state
 * in handler. Selector 0 routes a MovieItem to MainActivityKt.onMovieClicked, and 1 routes an
 * OfflineEpisodeData to onOfflineEpisodeClicked. The second constructor fixes selector 2 and keeps
 * a Function1 in handler. invoke passes it, the states and a SectionItem to
 * HomeScreenKt.onSectionSelected.
 */
package com.zalvatro.app;

import androidx.compose.runtime.MutableState;

import com.zalvatro.v6.network.MovieItem;
import com.zalvatro.v6.network.SectionItem;

import kotlin.jvm.functions.Function1;

public final class MovieItemHandler implements Function1 {
    public final int selector;
    public final MutableState itemsState;
    public final MutableState loadingState;
    public final MutableState errorState;
    public final MutableState selectionState;
    public final MutableState contentState;
    public final Object handler;

    public MovieItemHandler(MutableState itemsState, MutableState loadingState, MutableState errorState, MutableState selectionState, MutableState contentState, MutableState detailState, int i) {
        this.selector = i;
        this.itemsState = itemsState;
        this.loadingState = loadingState;
        this.errorState = errorState;
        this.selectionState = selectionState;
        this.contentState = contentState;
        this.handler = detailState;
    }

    /**
     * Parameters are stored crosswise: detailState into itemsState, errorState into loadingState,
     * selectionState into errorState, and loadingState into selectionState. onSectionSelected
     * receives them in this field order.
     */
    public MovieItemHandler(Function1 handler, MutableState detailState, MutableState errorState, MutableState selectionState, MutableState loadingState, MutableState contentState) {
        this.selector = 2;
        this.handler = handler;
        this.itemsState = detailState;
        this.loadingState = errorState;
        this.errorState = selectionState;
        this.selectionState = loadingState;
        this.contentState = contentState;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.selector) {
            case 0:
                MovieItem it = (MovieItem) obj;
                // On this path handler must hold the MutableState that the first constructor
                // stored.
                return MainActivityKt.onMovieClicked(this.itemsState, this.loadingState, this.errorState, this.selectionState, this.contentState, (MutableState) this.handler, it);
            case 1:
                OfflineEpisodeData offlineEpisode = (OfflineEpisodeData) obj;
                return MainActivityKt.onOfflineEpisodeClicked(this.itemsState, this.loadingState, this.errorState, this.selectionState, this.contentState, (MutableState) this.handler, offlineEpisode);
            default:
                SectionItem sectionItem = (SectionItem) obj;
                return HomeScreenKt.onSectionSelected((Function1) this.handler, this.itemsState, this.loadingState, this.errorState, this.selectionState, this.contentState, sectionItem);
        }
    }
}
