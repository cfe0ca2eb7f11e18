/*
 * Holds an Android Context as a no-argument function. invoke() passes the context to one of
 * several screen handlers picked by kind and returns that handler's result.
 */
package com.zalvatro.app;

import android.content.Context;

import kotlin.jvm.functions.Function0;

public final class ContextAction implements Function0 {
    // Selects which lambda body invoke() runs.
    public final int kind;
    public final Context context;

    public ContextAction(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Kinds 0 to 5 each name a handler, and any other value reaches ObtenerPeliculaWeb. A new
        // kind therefore needs its own case above the default, or it silently runs that call.
        switch (this.kind) {
            case 0:
                return EventosScreenKt.onContextClick(this.context);
            case 1:
                return ActivationScreenKt.onActivationPrimaryClick(this.context);
            case 2:
                return ActivationScreenKt.onActivationSecondaryClick(this.context);
            case 3:
                return CuentaScreenKt.onCuentaScreenAction(this.context);
            case 4:
                return CuentaScreenKt.onCuentaScreenLandscapeAction(this.context);
            case 5:
                return DownloadsManagerScreenKt.onDownloadsAction(this.context);
            default:
                return MainActivityKt.ObtenerPeliculaWeb(this.context);
        }
    }
}
