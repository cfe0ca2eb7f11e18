/*
 * A no-argument action that passes its stored MutableIntState to incrementRefreshTrigger. Both
 * branches of the switch make that same call, so the stored kind does not change what runs.
 */
package com.zalvatro.app;

import androidx.compose.runtime.MutableIntState;

import kotlin.jvm.functions.Function0;

public final class RefreshTriggerAction implements Function0 {
    public final MutableIntState refreshTrigger;
    public final int kind;

    public RefreshTriggerAction(MutableIntState refreshTrigger, int kind) {
        this.kind = kind;
        this.refreshTrigger = refreshTrigger;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return DownloadsManagerScreenKt.incrementRefreshTrigger(this.refreshTrigger);
            default:
                return DownloadsManagerScreenKt.incrementRefreshTrigger(this.refreshTrigger);
        }
    }
}
