package com.zalvatro.app;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Zero-argument batch delete; mode 0 deletes series and any other mode deletes seasons, both with
 * the same callback.
 */
public final class ListSupplier implements Function0 {
    // selects which callback body invoke() runs
    public final int mode;
    public final Function1 onSelect;
    public final List items;

    /**
     * Constructor order is items, mode, callback, unlike the field order.
     */
    public ListSupplier(List items, int mode, Function1 onSelect) {
        this.mode = mode;
        this.onSelect = onSelect;
        this.items = items;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                Function1 deleteSerieFn = this.onSelect;
                return DownloadsManagerScreenKt.invokeSerieDeleteBatch(items, deleteSerieFn);
            default:
                Function1 deleteSerieFn2 = this.onSelect;
                return DownloadsManagerScreenKt.invokeSeasonDeleteBatch(items, deleteSerieFn2);
        }
    }
}
