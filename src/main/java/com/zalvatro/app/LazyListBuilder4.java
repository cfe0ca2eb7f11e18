/*
 * Adds downloads entries to the LazyListScope passed at invoke time. Kind 0 forwards to
 * addMovieItems and any other kind to addSeriesGroups. Both receive the two captured states, the
 * colour and the select callback, in that order, before the scope.
 */
package com.zalvatro.app;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function1;

public final class LazyListBuilder4 implements Function1 {
    public final MutableState seriesDownloadStatus;
    public final long color;
    public final Function1 onSelect;
    public final MutableState selectedDownload;
    public final int kind;

    /**
     * Kind is not range-checked, so every value other than 0 selects addSeriesGroups.
     */
    public LazyListBuilder4(MutableState outSeriesDownloadStatus, long color, Function1 onSelect, MutableState outSelectedDownload, int kind) {
        this.kind = kind;
        this.seriesDownloadStatus = outSeriesDownloadStatus;
        this.color = color;
        this.onSelect = onSelect;
        this.selectedDownload = outSelectedDownload;
    }

    @Override
    public final Object invoke(Object p0) {
        switch (this.kind) {
            case 0:
                return DownloadsManagerScreenKt.addMovieItems(this.seriesDownloadStatus, this.color, this.onSelect, this.selectedDownload, (LazyListScope) p0);
            default:
                return DownloadsManagerScreenKt.addSeriesGroups(this.seriesDownloadStatus, this.color, this.onSelect, this.selectedDownload, (LazyListScope) p0);
        }
    }
}
