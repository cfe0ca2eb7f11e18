/*
 * Packages a callback and one MutableState as a no-argument function. invoke() passes both to an
 * events or live TV handler chosen by kind and returns that handler's result.
 */
package com.zalvatro.app;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

public final class ActionInvoker implements Function0 {
    // Selects which lambda body invoke() runs.
    public final int kind;
    public final Function0 callback;
    public final MutableState state;

    public ActionInvoker(Function0 callback, MutableState state, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.state = state;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Kinds 0, 1 and 2 each name a handler. Every other value, such as 3 or -1, falls through
        // to onDialogDismiss.
        switch (this.kind) {
            case 0:
                return EventosScreenKt.onPrimaryAction(this.callback, this.state);
            case 1:
                return EventosScreenKt.onSecondaryAction(this.callback, this.state);
            case 2:
                return LiveTvScreenKt.onDialogAction(this.callback, this.state);
            default:
                return EventosScreenKt.onDialogDismiss(this.callback, this.state);
        }
    }
}
