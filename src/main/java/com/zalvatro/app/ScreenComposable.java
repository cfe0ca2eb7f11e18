/*
 * Recomposes one of three screens from a label, a confirm callback, a content callback and a flags
 * value. Compose supplies the Composer and an Integer changed mask on each call. screenIndex 0
 * selects the activation start screen, 1 the BuscarScreenKt lambda, and any other value the
 * offline list screen.
 */
package com.zalvatro.app;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ScreenComposable implements Function2 {
    public final String label;

    public final Function0 onConfirm;

    public final Function1 onContent;

    public final int flags;

    // Selects which screen composable this instance recomposes.
    public final int screenIndex;

    @Override
        public final Object invoke(Object composer, Object changed) {
            // All three branches take their arguments in the same order. Only the function called
            // changes with screenIndex.
            switch (this.screenIndex) {
                case 0:
                    return ActivationScreenKt.invokeStartScreen(this.label, this.onConfirm, this.onContent, this.flags, (Composer) composer, ((Integer) changed).intValue());
                case 1:
                    return BuscarScreenKt.buscarScreenLambda(this.label, this.onConfirm, this.onContent, this.flags, (Composer) composer, ((Integer) changed).intValue());
                default:
                    return OfflineListScreenKt.recomposeOfflineListScreen(this.label, this.onConfirm, this.onContent, this.flags, (Composer) composer, ((Integer) changed).intValue());
            }
        }

    public ScreenComposable(String label, Function0 onConfirm, Function1 onContent, int flags, int screenIndex) {
        this.screenIndex = screenIndex;
        this.label = label;
        this.onConfirm = onConfirm;
        this.onContent = onContent;
        this.flags = flags;
    }

    /**
     * Takes the two callbacks in the opposite order to the other constructor and fixes screenIndex
     * at 0, so it always builds the activation start screen.
     */
    public ScreenComposable(String label, Function1 onContent, Function0 onConfirm, int flags) {
        this.screenIndex = 0;
        this.label = label;
        this.onContent = onContent;
        this.onConfirm = onConfirm;
        this.flags = flags;
    }
}
