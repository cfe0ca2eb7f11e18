/*
 * Binds one MutableState to a one-argument callback picked by selector from nine screen handlers.
 * Selectors 0 to 2 set a batch-delete episode list, a live TV split layout or a search query.
 * Selectors 4 to 6 pass text to MainActivityKt. Selectors 3 and 7, and any other value, react to a
 * FocusState for a PIN key, a filter button or a message row. Each branch casts the argument
 * first, so its runtime type must fit the selector.
 */
package com.zalvatro.app;

import androidx.compose.runtime.MutableState;
import androidx.compose.ui.focus.FocusState;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class StateChangeHandler implements Function1 {
    public final int selector;
    public final MutableState state;

    /**
     * Unlike the constructors of StateResetAction's neighbours, this one takes the selector first
     * and the state second.
     */
    public StateChangeHandler(int i, MutableState mutableState) {
        this.selector = i;
        this.state = mutableState;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.selector) {
            case 0:
                // With selector 0 the argument is the whole new episode list, passed through as
                // given.
                List newEpisodes = (List) obj;
                return DownloadsManagerScreenKt.setBatchDeleteTarget(this.state, newEpisodes);
            case 1:
                LiveTvSplitLayout it = (LiveTvSplitLayout) obj;
                return LiveTvScreenKt.setSplitLayout(this.state, it);
            case 2:
                String query = (String) obj;
                return BuscarScreenKt.updateSearchQuery(this.state, query);
            case 3:
                FocusState focusState = (FocusState) obj;
                return HomeScreenKt.onPinKeyFocusChanged(this.state, focusState);
            case 4:
                String text = (String) obj;
                return MainActivityKt.onTextChanged(this.state, text);
            case 5:
                String text2 = (String) obj;
                return MainActivityKt.onServerMessage(this.state, text2);
            case 6:
                String newText = (String) obj;
                return MainActivityKt.onTextChanged2(this.state, newText);
            case 7:
                FocusState focusState2 = (FocusState) obj;
                return MensajesScreenKt.filterButtonFocusChanged(this.state, focusState2);
            default:
                FocusState focusState3 = (FocusState) obj;
                return MensajesScreenKt.messageRowFocusChanged(this.state, focusState3);
        }
    }
}
