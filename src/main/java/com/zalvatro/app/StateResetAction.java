package com.zalvatro.app;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

public final class StateResetAction implements Function0 {
    public final int selector;
    public final MutableState state;

    /**
     * Each handler receives only this state and nothing else from the caller.
     */
    public StateResetAction(int i, MutableState mutableState) {
        this.selector = i;
        this.state = mutableState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Selectors 0 to 5 each name one handler, and any other value runs
        // SerieDetallesScreenKt.resetEpisodeFlag.
        switch (this.selector) {
            case 0:
                return MainActivityKt.onSheetDismissed(this.state);
            case 1:
                return MainActivityKt.onNavigateUp(this.state);
            case 2:
                return MainActivityKt.onHistoryCleared(this.state);
            case 3:
                return MainActivityKt.onPageReset(this.state);
            case 4:
                return MensajesScreenKt.clearSelectedMessage(this.state);
            case 5:
                return SerieDetallesScreenKt.clearEpisodeState(this.state);
            default:
                return SerieDetallesScreenKt.resetEpisodeFlag(this.state);
        }
    }
}
