/*
 * Turns captured values into one Kotlin Function1 whose argument is passed, together with the
 * stored target and state, to one of three screen functions chosen by kind. Kind 0 expects a
 * DisposableEffectScope, kind 1 an Integer and any other kind a GraphicsLayerScope, so each caller
 * must pair the kind with the matching argument.
 */
package com.zalvatro.app;

import android.content.Context;

import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.ui.graphics.GraphicsLayerScope;

import kotlin.jvm.functions.Function1;

public final class DisposableEffectAction implements Function1 {
    public final Object target;
    public final State state;
    public final int kind;

    public DisposableEffectAction(Object target, State state, int kind) {
        this.kind = kind;
        this.target = target;
        this.state = state;
    }

    @Override
    public final Object invoke(Object p0) {
        // The casts run at invoke time, so a target, state or argument of the wrong type for the
        // stored kind throws ClassCastException only when the function is called.
        switch (this.kind) {
            case 0:
                return DownloadsManagerScreenKt.observeDownloadQueue((Context) this.target, (MutableState) this.state, (DisposableEffectScope) p0);
            case 1:
                return EventosScreenKt.updateSlotState((Integer) p0, (MutableIntState) this.target, (MutableState) this.state);
            default:
                return SubsectionsScreenKt.applyGraphicsLayer((State) this.target, this.state, (GraphicsLayerScope) p0);
        }
    }
}
