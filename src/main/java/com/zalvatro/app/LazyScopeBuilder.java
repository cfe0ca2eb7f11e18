/*
 * Emits lazy content for one of three screens, reusing two untyped fields whose meaning changes
 * with kind. For kind 0, state is a MutableState and controller is a SoftwareKeyboardController.
 * For kind 1, state is a MutableState and controller is a String. For kind 2, state is a List and
 * controller is a MutableIntState. The first two branches fill a LazyGridScope and the last fills
 * a LazyListScope.
 */
package com.zalvatro.app;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.foundation.lazy.grid.LazyGridScope;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.platform.SoftwareKeyboardController;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class LazyScopeBuilder implements Function1 {
    public final Object state;

    // Selects which screen's lazy content this instance builds.
    public final int kind;

    public final Function1 onPick;

    public final Object controller;

    public final long widthPx;

    @Override
        public final Object invoke(Object itemScope) {
            // The item scope is cast to the grid or list scope type that the selected branch
            // expects, so kind must match the lazy container this builder is attached to.
            switch (this.kind) {
                case 0:
                    return BuscarScreenKt.populateResultsGrid((MutableState) this.state, this.widthPx, (SoftwareKeyboardController) this.controller, this.onPick, (LazyGridScope) itemScope);
                case 1:
                    return OfflineListScreenKt.populateOfflineItems((MutableState) this.state, this.widthPx, (String) this.controller, this.onPick, (LazyGridScope) itemScope);
                default:
                    return SubsectionsScreenKt.addSubsectionItems((List) this.state, this.widthPx, this.onPick, (MutableIntState) this.controller, (LazyListScope) itemScope);
            }
        }

    /**
     * Fixes kind at 2, so the types this constructor takes are exactly the ones the default branch
     * casts state and controller to.
     */
    public LazyScopeBuilder(List items, long widthPx, Function1 onPick, MutableIntState selectedIndex) {
        this.kind = 2;
        this.state = items;
        this.widthPx = widthPx;
        this.onPick = onPick;
        this.controller = selectedIndex;
    }

    public LazyScopeBuilder(MutableState state, long widthPx, Object controller, Function1 onPick, int kind) {
        this.kind = kind;
        this.state = state;
        this.widthPx = widthPx;
        this.controller = controller;
        this.onPick = onPick;
    }
}
