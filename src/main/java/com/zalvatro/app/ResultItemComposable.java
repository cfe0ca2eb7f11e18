/*
 * Composable card renderer for search results and favorites. item is stored as Object and cast to
 * a SearchResultItem in mode 0 or to a FavoriteItem otherwise. color, modifier, click callback,
 * index and limit pass through unchanged, together with the Composer and changed-flags Integer
 * given to invoke.
 */
package com.zalvatro.app;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.zalvatro.v6.network.SearchResultItem;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ResultItemComposable implements Function2 {
    // selects which callback body invoke() runs
    public final int mode;
    public final Object item;
    public final long color;
    public final Modifier modifier;
    public final Function0 onClick;
    public final int index;
    public final int limit;

    /**
     * The constructor does not check item against mode; a mismatch surfaces only as a
     * ClassCastException when invoke runs.
     */
    public ResultItemComposable(Object item, long color, Modifier modifier, Function0 onClick, int index, int limit, int mode) {
        this.mode = mode;
        this.item = item;
        this.color = color;
        this.modifier = modifier;
        this.onClick = onClick;
        this.index = index;
        this.limit = limit;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (this.mode) {
            case 0:
                SearchResultItem item = (SearchResultItem) this.item;
                Composer composer = (Composer) p1;
                // p2 is unboxed, so a null value throws NullPointerException.
                int changed = ((Integer) p2).intValue();
                return BuscarScreenKt.searchResultCardLambda(item, color, modifier, onClick, index, limit, composer, changed);
            default:
                FavoriteItem item2 = (FavoriteItem) this.item;
                Composer composer2 = (Composer) p1;
                int changed2 = ((Integer) p2).intValue();
                return FavoritosScreenKt.favoritePosterItemEntry(item2, color, modifier, onClick, index, limit, composer2, changed2);
        }
    }
}
