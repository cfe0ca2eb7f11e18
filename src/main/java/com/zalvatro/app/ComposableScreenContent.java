/*
 * Stores the arguments of one of two composable screen functions so the call can run later as a
 * Function2 of a Composer and an Integer. Selector 0 calls EventosScreenKt.showEventosScreen, and
 * any other value calls LiveTvScreenKt.renderLiveTvContent. Both receive the stored fields in the
 * same order, then the composer and the unboxed int.
 */
package com.zalvatro.app;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ComposableScreenContent implements Function2 {
    public final int selector;
    public final String title;
    public final Function0 onClick;
    public final Function1 onValueChange;
    public final Function1 onFocusChange;
    public final int changedBits;
    public final int defaultsBits;

    /**
     * The last parameter picks the target function. The two bit arguments are stored unchanged and
     * passed through.
     */
    public ComposableScreenContent(String title, Function0 onClick, Function1 onValueChange, Function1 onFocusChange, int bits, int defaults, int i) {
        this.selector = i;
        this.title = title;
        this.onClick = onClick;
        this.onValueChange = onValueChange;
        this.onFocusChange = onFocusChange;
        this.changedBits = bits;
        this.defaultsBits = defaults;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composer, Object obj) {
        switch (this.selector) {
            case 0:
                Composer composer2 = (Composer) composer;
                // The second argument is unboxed, so a null value throws NullPointerException
                // before the screen function runs.
                int intValue = ((Integer) obj).intValue();
                return EventosScreenKt.showEventosScreen(this.title, this.onClick, this.onValueChange, this.onFocusChange, this.changedBits, this.defaultsBits, composer2, intValue);
            default:
                Composer composer3 = (Composer) composer;
                int intValue2 = ((Integer) obj).intValue();
                return LiveTvScreenKt.renderLiveTvContent(this.title, this.onClick, this.onValueChange, this.onFocusChange, this.changedBits, this.defaultsBits, composer3, intValue2);
        }
    }
}
