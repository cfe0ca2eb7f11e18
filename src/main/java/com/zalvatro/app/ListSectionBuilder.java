/*
 * Holds a list section's header and selection states, minimum height, expanded flag and click
 * callback. On invoke it passes them, together with the given LazyListScope, to the movies or
 * series list builder. Both builders receive the same arguments in the same order, so kind alone
 * decides which content is emitted.
 */
package com.zalvatro.app;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function1;

public final class ListSectionBuilder implements Function1 {
    public final long minHeight;

    public final MutableState selectedState;

    public final Function1 onItemClick;

    public final MutableState headerState;

    // 0 builds the movies list, anything else the series list.
    public final int kind;

    /**
     * Copied once at construction, so reflecting a different expansion needs a new instance rather
     * than a change here.
     */
    public final boolean expanded;

    @Override
        public final Object invoke(Object lazyListScope) {
            switch (this.kind) {
                case 0:
                    return MoviesScreenKt.movieListItems(this.headerState, this.minHeight, this.expanded, this.onItemClick, this.selectedState, (LazyListScope) lazyListScope);
                default:
                    return SeriesScreenKt.seriesListItems(this.headerState, this.minHeight, this.expanded, this.onItemClick, this.selectedState, (LazyListScope) lazyListScope);
            }
        }

    public ListSectionBuilder(MutableState headerState, long minHeight, boolean expanded, Function1 onItemClick, MutableState selectedState, int kind) {
        this.kind = kind;
        this.headerState = headerState;
        this.minHeight = minHeight;
        this.expanded = expanded;
        this.onItemClick = onItemClick;
        this.selectedState = selectedState;
    }
}
