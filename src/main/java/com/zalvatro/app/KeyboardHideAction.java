/*
 * Zero-argument action that hands a captured SoftwareKeyboardController and onDone callback to one
 * of two BuscarScreenKt helpers chosen by mode and returns that helper's result.
 */
package com.zalvatro.app;

import androidx.compose.ui.platform.SoftwareKeyboardController;

import kotlin.jvm.functions.Function0;

public final class KeyboardHideAction implements Function0 {
    // selects which callback body invoke() runs
    public final int mode;
    public final SoftwareKeyboardController keyboardController;
    public final Function0 onDone;

    public KeyboardHideAction(SoftwareKeyboardController keyboardController, Function0 onDone, int mode) {
        this.mode = mode;
        this.keyboardController = keyboardController;
        this.onDone = onDone;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                return BuscarScreenKt.hideKeyboardThenInvoke(keyboardController, onDone);
            // Any mode other than 0 reaches hideKeyboardAndInvoke.
            default:
                return BuscarScreenKt.hideKeyboardAndInvoke(keyboardController, onDone);
        }
    }
}
