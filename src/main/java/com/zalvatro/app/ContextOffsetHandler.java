/*
 * Captures a Context as a one-argument function of a tap position. invoke() casts its argument to
 * Offset and passes both to the onTap of the screen chosen by kind.
 */
package com.zalvatro.app;

import android.content.Context;

import androidx.compose.ui.geometry.Offset;

import kotlin.jvm.functions.Function1;

public final class ContextOffsetHandler implements Function1 {
    // Selects which lambda body invoke() runs.
    public final int kind;
    public final Context context;

    public ContextOffsetHandler(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Only kind 0 goes to the events screen, and any other kind uses the live TV handler. The
        // argument must be an Offset, or the cast throws ClassCastException.
        switch (this.kind) {
            case 0:
                return EventosScreenKt.onTap(this.context, (Offset) obj);
            default:
                return LiveTvScreenKt.onTap(this.context, (Offset) obj);
        }
    }
}
