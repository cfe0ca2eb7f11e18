/*
 * Turns a single MutableState into a no-argument action that calls one of many helpers, each
 * taking that state as its only argument, and returns the helper's result. The helpers span the
 * downloads manager, home, live TV, messages and main activity screens, and kind alone decides
 * which one runs.
 */
package com.zalvatro.app;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

public final class MutableStateAction implements Function0 {
    public final MutableState state;
    public final int kind;

    public MutableStateAction(int kind, MutableState state) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        // Some kinds share a helper. Kinds 1 and 7 both call clearSeriesDeleteTarget, and kinds 2
        // and 9 both call dismissPinDialog, so either number in a pair gives the same call.
        switch (this.kind) {
            case 0:
                return DownloadsManagerScreenKt.clearDeleteTarget(this.state);
            case 1:
                MutableState mutableState = this.state;
                return DownloadsManagerScreenKt.clearSeriesDeleteTarget(mutableState);
            case 2:
                return HomeScreenKt.dismissPinDialog(this.state);
            case 3:
                return LiveTvScreenKt.dismissOverlay(this.state);
            case 4:
                MutableState mutableState2 = this.state;
                return MensajesScreenKt.clearSelectedMessage(mutableState2);
            case 5:
                return DownloadsManagerScreenKt.clearMovieDeleteTarget(this.state);
            case 6:
                return DownloadsManagerScreenKt.clearBatchDeleteTarget(this.state);
            case 7:
                MutableState mutableState3 = this.state;
                return DownloadsManagerScreenKt.clearSeriesDeleteTarget(mutableState3);
            case 8:
                return DownloadsManagerScreenKt.toggleSerieExpanded(this.state);
            case 9:
                return HomeScreenKt.dismissPinDialog(this.state);
            case 10:
                return LiveTvScreenKt.closeChannelDialog(this.state);
            case 11:
                return LiveTvScreenKt.closeSearchOverlay(this.state);
            case 12:
                return LiveTvScreenKt.hideGroupMenu(this.state);
            case 13:
                return LiveTvScreenKt.toggleChannelList(this.state);
            case 14:
                return MainActivityKt.onDrawerToggled(this.state);
            case 15:
                return MainActivityKt.onLoadingFinished(this.state);
            case 16:
                return MainActivityKt.onPanelHidden(this.state);
            // Like every branch, this one returns the helper's result directly as the action's
            // result.
            case 17:
                return MainActivityKt.readState(this.state);
            case 18:
                return MainActivityKt.onBackPressed(this.state);
            case 19:
                return MainActivityKt.onMenuDismissed(this.state);
            case 20:
                return MainActivityKt.onDialogClosed(this.state);
            case 21:
                return MainActivityKt.onSearchClosed(this.state);
            case 22:
                return MainActivityKt.onTabChanged(this.state);
            case 23:
                return MainActivityKt.onRetryClicked(this.state);
            case 24:
                return MainActivityKt.onSearchSubmitted(this.state);
            case 25:
                return MainActivityKt.dismissDialog(this.state);
            case 26:
                return MainActivityKt.onDetailsClosed(this.state);
            case 27:
                return MainActivityKt.onMenuToggled(this.state);
            case 28:
                return MainActivityKt.onItemLongPressed(this.state);
            // Every kind outside 0 to 28, negatives included, reaches resetSearchState. No kind
            // value is rejected here.
            default:
                return MainActivityKt.resetSearchState(this.state);
        }
    }
}
