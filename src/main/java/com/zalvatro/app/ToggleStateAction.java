/*
 * Packs two MutableState references into a no-argument action that runs one of eleven handlers,
 * chosen by kind. Two handlers come from the activation screen and the rest from the main
 * activity. Every handler receives the states in the same order, stateA first, so constructing the
 * action with them swapped changes which state each handler treats as which.
 */
package com.zalvatro.app;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

public final class ToggleStateAction implements Function0 {
    public final MutableState stateA;

    public final MutableState stateB;

    // Selects which state handler this instance calls.
    public final int kind;

    @Override
        public final Object invoke() {
            // Kinds 0 and 1 go to the activation handlers, and kinds 2 to 9 each go to a separate
            // main activity handler. Kind 10, and any value outside 0 to 9, reaches
            // onFilterChanged2.
            switch (this.kind) {
                case 0:
                    return ActivationScreenKt.regenerateCodeFromButton(this.stateA, this.stateB);
                case 1:
                    return ActivationScreenKt.regenerateCodeAndCount(this.stateA, this.stateB);
                case 2:
                    return MainActivityKt.toggleVisibility(this.stateA, this.stateB);
                case 3:
                    return MainActivityKt.onSearchStateReset(this.stateA, this.stateB);
                case 4:
                    return MainActivityKt.onSearchCleared(this.stateA, this.stateB);
                case 5:
                    return MainActivityKt.onRefreshRequested(this.stateA, this.stateB);
                case 6:
                    return MainActivityKt.onSelectionCleared(this.stateA, this.stateB);
                case 7:
                    return MainActivityKt.onPlaybackDismissed(this.stateA, this.stateB);
                case 8:
                    return MainActivityKt.resetPlayerState(this.stateA, this.stateB);
                case 9:
                    return MainActivityKt.onFilterChanged(this.stateA, this.stateB);
                default:
                    return MainActivityKt.onFilterChanged2(this.stateA, this.stateB);
            }
        }

    public ToggleStateAction(MutableState stateA, MutableState stateB, int kind) {
        this.kind = kind;
        this.stateA = stateA;
        this.stateB = stateB;
    }
}
