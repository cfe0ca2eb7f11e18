/*
 * Maps a position and an item to a key for one of four lists, choosing the list by kind. Only the
 * type the item is cast to and the target function differ between branches.
 */
package com.zalvatro.app;

import com.zalvatro.v6.network.MovieItem;
import com.zalvatro.v6.network.SubsectionItem;

import kotlin.jvm.functions.Function2;

public final class ItemKeyProvider implements Function2 {
    // Selects which screen's item function this instance calls.
    public final int kind;

    @Override
        public final Object invoke(Object value, Object item) {
            int selector = this.kind;
            // The first argument is unboxed before the switch, so a non-Integer value throws
            // before any branch runs.
            int position = ((Integer) value).intValue();
            switch (selector) {
                case 0:
                    return FavoritosScreenKt.getFavoriteRowKey(position, (FavoriteItem) item);
                case 1:
                    return MoviesScreenKt.movieItemKey(position, (MovieItem) item);
                case 2:
                    return SeriesScreenKt.seriesItemKey(position, (MovieItem) item);
                default:
                    return SubsectionsScreenKt.subsectionKey(position, (SubsectionItem) item);
            }
        }

    public ItemKeyProvider(int kind) {
        this.kind = kind;
    }
}
