/*
 * Recomposes a menu button for one of three screens from a fixed label, tint, enabled flag, click
 * callback, padding and elevation. The modifier field is untyped because kinds 0 and 1 pass it to
 * the button as a Modifier, while other kinds pass it as a FocusRequester. In that last call the
 * enabled flag also comes before the object rather than after it.
 */
package com.zalvatro.app;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.focus.FocusRequester;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ModifierContentLambda implements Function2 {
    public final long tint;

    // A Modifier for kinds 0 and 1, a FocusRequester otherwise.
    public final Object modifier;

    // Selects which screen's menu button this instance recomposes.
    public final int kind;

    public final int padding;

    public final String label;

    public final int elevation;

    public final Function0 onClick;

    public final boolean enabled;

    @Override
        public final Object invoke(Object composer, Object changed) {
            // The Composer and the Integer changed mask arrive fresh on each call. Everything else
            // comes from the fields, so two calls on one instance draw the same button.
            switch (this.kind) {
                case 0:
                    return ActivationScreenKt.invokeTvMenuButton(this.label, this.tint, (Modifier) this.modifier, this.enabled, this.onClick, this.padding, this.elevation, (Composer) composer, ((Integer) changed).intValue());
                case 1:
                    return CuentaScreenKt.drawCuentaMenuItem(this.label, this.tint, (Modifier) this.modifier, this.enabled, this.onClick, this.padding, this.elevation, (Composer) composer, ((Integer) changed).intValue());
                default:
                    return MovieDetallesScreenKt.detailMenuButtonRecompose(this.label, this.tint, this.enabled, (FocusRequester) this.modifier, this.onClick, this.padding, this.elevation, (Composer) composer, ((Integer) changed).intValue());
            }
        }

    /**
     * Takes modifier as Object so that one constructor serves every kind. A mismatch between kind
     * and the object's type only shows up when invoke casts the field, as a ClassCastException.
     */
    public ModifierContentLambda(String label, long tint, boolean enabled, Object modifier, Function0 onClick, int padding, int elevation, int kind) {
        this.kind = kind;
        this.label = label;
        this.tint = tint;
        this.enabled = enabled;
        this.modifier = modifier;
        this.onClick = onClick;
        this.padding = padding;
        this.elevation = elevation;
    }

    /**
     * Typed shortcut that fixes kind at 0, so its Modifier parameter always matches the cast in
     * the activation branch.
     */
    public ModifierContentLambda(String label, long tint, Modifier modifier, boolean enabled, Function0 onClick, int padding, int elevation) {
        this.kind = 0;
        this.label = label;
        this.tint = tint;
        this.modifier = modifier;
        this.enabled = enabled;
        this.onClick = onClick;
        this.padding = padding;
        this.elevation = elevation;
    }
}
