/*
 * Bundles the state needed to emit a category's rows into a LazyListScope. On invoke it hands the
 * expanded state, title, id, three snapshot maps and the click callback to the movies or series
 * row builder. The fields hold the maps by reference, so the row builder sees any changes made
 * elsewhere to loaded pages, selection or progress when it runs.
 */
package com.zalvatro.app;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateMap;

import kotlin.jvm.functions.Function1;

public final class LazyListBuilder3 implements Function1 {
    public final long itemId;

    public final Function1 onItemClick;

    public final SnapshotStateMap loadedPages;

    public final SnapshotStateMap selectionMap;

    public final SnapshotStateMap progressMap;

    // 0 builds the movies list, anything else the series list.
    public final int kind;

    public final MutableState expandedState;

    public final String sectionTitle;

    @Override
        public final Object invoke(Object scope) {
            // The argument is cast to LazyListScope, so this builder fits a lazy list content
            // block, not a lazy grid scope. Both branches receive identical arguments in the same
            // order.
            switch (this.kind) {
                case 0:
                    return MoviesScreenKt.movieCategoryRows(this.expandedState, this.sectionTitle, this.itemId, this.loadedPages, this.selectionMap, this.progressMap, this.onItemClick, (LazyListScope) scope);
                default:
                    return SeriesScreenKt.seriesCategoryRows(this.expandedState, this.sectionTitle, this.itemId, this.loadedPages, this.selectionMap, this.progressMap, this.onItemClick, (LazyListScope) scope);
            }
        }

    public LazyListBuilder3(MutableState expandedState, String sectionTitle, long itemId, SnapshotStateMap loadedPages, SnapshotStateMap selectionMap, SnapshotStateMap progressMap, Function1 onItemClick, int kind) {
        this.kind = kind;
        this.expandedState = expandedState;
        this.sectionTitle = sectionTitle;
        this.itemId = itemId;
        this.loadedPages = loadedPages;
        this.selectionMap = selectionMap;
        this.progressMap = progressMap;
        this.onItemClick = onItemClick;
    }
}
