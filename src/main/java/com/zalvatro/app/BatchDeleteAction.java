/*
 * Zero-argument callback that hands its captured item list and batch-delete callback, unchanged,
 * to one of two DownloadsManagerScreenKt helpers chosen by mode and returns that helper's result.
 */
package com.zalvatro.app;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class BatchDeleteAction implements Function0 {
    // selects which callback body invoke() runs
    public final int mode;
    public final Function1 onDeleteBatch;
    public final List items;

    public BatchDeleteAction(List items, int mode, Function1 onDeleteBatch) {
        this.mode = mode;
        this.onDeleteBatch = onDeleteBatch;
        this.items = items;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                return DownloadsManagerScreenKt.invokeSerieDeleteBatch(items, onDeleteBatch);
            // Every mode other than 0, not only 1, falls through to the season helper.
            default:
                return DownloadsManagerScreenKt.invokeSeasonDeleteBatch(items, onDeleteBatch);
        }
    }
}
