/*
 * Captures a callback and two MutableStates. When invoked, it runs one of four events-screen
 * dismiss handlers chosen by kind.
 */
package com.zalvatro.app;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

public final class StateActionInvoker implements Function0 {
    // Selects which lambda body invoke() runs.
    public final int kind;
    public final Function0 callback;
    public final MutableState firstState;
    public final MutableState secondState;

    public StateActionInvoker(Function0 callback, MutableState firstState, MutableState secondState, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.firstState = firstState;
        this.secondState = secondState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // The mapping is not in slot order: kind 0 dismisses the second slot, 1 the fourth and 2
        // the third. Any other value dismisses the first slot.
        switch (this.kind) {
            case 0:
                return EventosScreenKt.onSecondSlotDismiss(this.callback, this.firstState, this.secondState);
            case 1:
                return EventosScreenKt.onFourthSlotDismiss(this.callback, this.firstState, this.secondState);
            case 2:
                return EventosScreenKt.onThirdSlotDismiss(this.callback, this.firstState, this.secondState);
            default:
                return EventosScreenKt.onFirstSlotDismiss(this.callback, this.firstState, this.secondState);
        }
    }
}
