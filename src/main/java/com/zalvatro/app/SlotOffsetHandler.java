/*
 * Binds a slot number and a callback into a one-argument handler for the events screen. invoke()
 * forwards them with the argument, which kind 0 treats as a tap Offset and any other kind as a
 * FocusState.
 */
package com.zalvatro.app;

import androidx.compose.ui.focus.FocusState;
import androidx.compose.ui.geometry.Offset;

import kotlin.jvm.functions.Function1;

public final class SlotOffsetHandler implements Function1 {
    // Selects which lambda body invoke() runs.
    public final int kind;
    public final Function1 callback;
    public final int slot;

    /**
     * The parameter order is slot, kind, callback. The kind is stored as given and decides which
     * cast invoke() applies to its argument.
     */
    public SlotOffsetHandler(int slot, int kind, Function1 callback) {
        this.kind = kind;
        this.callback = callback;
        this.slot = slot;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return EventosScreenKt.onSlotTap(this.callback, this.slot, (Offset) obj);
            default:
                return EventosScreenKt.onSlotFocusChanged(this.callback, this.slot, (FocusState) obj);
        }
    }
}
