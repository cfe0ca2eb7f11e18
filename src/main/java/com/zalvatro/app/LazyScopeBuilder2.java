package com.zalvatro.app;

import android.content.Context;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.foundation.lazy.grid.LazyGridScope;
import androidx.compose.runtime.MutableState;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Builds lazy list or grid content; first and second change type by mode, and offset is passed
 * through unchanged as a long.
 */
public final class LazyScopeBuilder2 implements Function1 {
    // selects which callback body invoke() runs
    public final int mode;
    public final Object first;
    public final Object second;
    public final long offset;

    public LazyScopeBuilder2(Object first, long offset, Object second, int mode) {
        this.mode = mode;
        this.first = first;
        this.offset = offset;
        this.second = second;
    }

    @Override
    public final Object invoke(Object p1) {
        // The receiver p1 is a LazyGridScope in modes 0 and 2 but a LazyListScope in mode 1, so
        // each instance must be used with the matching lazy container.
        switch (this.mode) {
            case 0:
                MutableState state = (MutableState) this.first;
                long categoryIndex = this.offset;
                Function1 categoryName = (Function1) this.second;
                LazyGridScope LazyVerticalGrid = (LazyGridScope) p1;
                return BuscarScreenKt.populateKeyGrid(state, categoryIndex, categoryName, LazyVerticalGrid);
            case 1:
                // Mode 1 expects first to be an ArrayList and second a Context; other modes expect
                // a MutableState and a function.
                ArrayList download = (ArrayList) this.first;
                long index = this.offset;
                Context context = (Context) this.second;
                LazyListScope LazyColumn = (LazyListScope) p1;
                return DownloadsManagerScreenKt.addQueueItems(download, index, context, LazyColumn);
            default:
                MutableState category = (MutableState) this.first;
                long categoryIndex2 = this.offset;
                Function2 movie = (Function2) this.second;
                LazyGridScope LazyVerticalGrid2 = (LazyGridScope) p1;
                return FavoritosScreenKt.populateFavoritesGrid(category, categoryIndex2, movie, LazyVerticalGrid2);
        }
    }
}
