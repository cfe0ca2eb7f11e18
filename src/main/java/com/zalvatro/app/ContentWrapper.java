/*
 * Defers a call to one of two composable functions, with the Composer and Integer supplied at
 * invoke time. The constructor that is used fixes the selector. The String overload targets
 * MensajesScreenKt.invokeFilterButton, and the Function0 overload targets
 * OfflineHomeScreenKt.updateOfflineHomeScreen.
 */
package com.zalvatro.app;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ContentWrapper implements Function2 {
    public final int selector;
    public final Object text;
    public final boolean enabled;
    public final Function0 onClick;
    public final int changed;

    public ContentWrapper(String text, boolean selected, Function0 onClick, int bits) {
        this.selector = 0;
        this.text = text;
        this.enabled = selected;
        this.onClick = onClick;
        this.changed = bits;
    }

    /**
     * Fields are filled crosswise: the first Function0 goes to onClick and the second to text.
     * invoke passes onClick first, so updateOfflineHomeScreen gets them in the parameter order
     * given here.
     */
    public ContentWrapper(Function0 text, Function0 onClick, boolean inSelection, int changed) {
        this.selector = 1;
        this.onClick = text;
        this.text = onClick;
        this.enabled = inSelection;
        this.changed = changed;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.selector) {
            case 0:
                Composer composer = (Composer) obj;
                int intValue = ((Integer) obj2).intValue();
                // The String cast on text holds only for objects built by the selector-0
                // constructor.
                return MensajesScreenKt.invokeFilterButton((String) this.text, this.enabled, this.onClick, this.changed, composer, intValue);
            default:
                Composer composer2 = (Composer) obj;
                int intValue2 = ((Integer) obj2).intValue();
                return OfflineHomeScreenKt.updateOfflineHomeScreen(this.onClick, (Function0) this.text, this.enabled, this.changed, composer2, intValue2);
        }
    }
}
