/*
 * Wraps a MutableIntState as a one-argument function of an Integer. invoke() unboxes the value and
 * passes it with the state to a setter chosen by kind, returning the setter's result.
 */
package com.zalvatro.app;

import androidx.compose.runtime.MutableIntState;

import kotlin.jvm.functions.Function1;

public final class MutableIntSetter implements Function1 {
    // Selects which lambda body invoke() runs.
    public final int kind;
    public final MutableIntState state;

    public MutableIntSetter(MutableIntState state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Kinds 0 to 7 select the first to eighth slot-index setters in order. Any other kind,
        // such as 8, goes to setSelectedIndex. A null argument throws NullPointerException at
        // intValue(), and a non-Integer throws ClassCastException.
        switch (this.kind) {
            case 0:
                return EventosScreenKt.setFirstSlotIndex(this.state, ((Integer) obj).intValue());
            case 1:
                return EventosScreenKt.setSecondSlotIndex(this.state, ((Integer) obj).intValue());
            case 2:
                return EventosScreenKt.setThirdSlotIndex(this.state, ((Integer) obj).intValue());
            case 3:
                return EventosScreenKt.setFourthSlotIndex(this.state, ((Integer) obj).intValue());
            case 4:
                return EventosScreenKt.setFifthSlotIndex(this.state, ((Integer) obj).intValue());
            case 5:
                return EventosScreenKt.setSixthSlotIndex(this.state, ((Integer) obj).intValue());
            case 6:
                return EventosScreenKt.setSeventhSlotIndex(this.state, ((Integer) obj).intValue());
            case 7:
                return EventosScreenKt.setEighthSlotIndex(this.state, ((Integer) obj).intValue());
            default:
                return MainActivityKt.setSelectedIndex(this.state, ((Integer) obj).intValue());
        }
    }
}
