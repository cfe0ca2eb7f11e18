/*
 * A no-argument action that keeps a context, a selected-item state and an integer refresh trigger,
 * and passes all three in that order when invoked. Kind 0 calls deleteSelectedMovie and any other
 * kind calls confirmBatchDelete.
 */
package com.zalvatro.app;

import android.content.Context;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

public final class DownloadsClickAction implements Function0 {
    public final MutableState selectedItem;
    public final Context context;
    public final MutableIntState refreshTrigger;
    public final int kind;

    public DownloadsClickAction(Context context, MutableState selectedItem, MutableIntState refreshTrigger, int kind) {
        this.kind = kind;
        this.context = context;
        this.selectedItem = selectedItem;
        this.refreshTrigger = refreshTrigger;
    }

    @Override
    public final Object invoke() {
        // The fields are read at invoke time, so the callee gets the same state objects as the
        // screen and sees whatever values they hold when the action fires, not the values at
        // construction.
        switch (this.kind) {
            case 0:
                MutableState mutableState = this.selectedItem;
                MutableIntState mutableIntState = this.refreshTrigger;
                return DownloadsManagerScreenKt.deleteSelectedMovie(this.context, mutableState, mutableIntState);
            default:
                MutableState mutableState2 = this.selectedItem;
                MutableIntState mutableIntState2 = this.refreshTrigger;
                return DownloadsManagerScreenKt.confirmBatchDelete(this.context, mutableState2, mutableIntState2);
        }
    }
}
