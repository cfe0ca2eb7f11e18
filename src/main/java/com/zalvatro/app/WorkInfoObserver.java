/*
 * Lifecycle Observer that writes each emitted list into a captured MutableState through a
 * screen-specific setter picked by mode. Mode 0 uses the downloads manager, mode 1 the movie
 * details, and any other value the series details.
 */
package com.zalvatro.app;

import androidx.compose.runtime.MutableState;
import androidx.lifecycle.Observer;

import java.util.List;

public final class WorkInfoObserver implements Observer {
    // selects which callback body onChanged() runs
    public final int mode;
    public final MutableState state;

    public WorkInfoObserver(int mode, MutableState state) {
        this.mode = mode;
        this.state = state;
    }

    @Override
    public final void onChanged(Object value) {
        switch (this.mode) {
            case 0:
                // value is cast to List without a null check, and the cast itself accepts null.
                DownloadsManagerScreenKt.setWorkInfos(state, (List) value);
                return;
            case 1:
                MovieDetallesScreenKt.setWorkInfos(state, (List) value);
                return;
            default:
                SerieDetallesScreenKt.updateEpisodeInfos(state, (List) value);
                return;
        }
    }
}
