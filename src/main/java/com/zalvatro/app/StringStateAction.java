/*
 * Captures one string and one MutableState, so that a no-argument action can deliver that exact
 * string, together with the state, to the screen handler that kind chooses.
 */
package com.zalvatro.app;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

public final class StringStateAction implements Function0 {
    public final String text;

    public final MutableState stateHolder;

    // 0 applies search key input, anything else sets the messages filter.
    public final int kind;

    @Override
        public final Object invoke() {
            switch (this.kind) {
                case 0:
                    return BuscarScreenKt.applyKeyInput(this.stateHolder, this.text);
                default:
                    return MensajesScreenKt.setFilterSelection(this.stateHolder, this.text);
            }
        }

    /**
     * The state holder is the second constructor argument but the first argument of both handlers.
     */
    public StringStateAction(String text, MutableState stateHolder, int kind) {
        this.kind = kind;
        this.text = text;
        this.stateHolder = stateHolder;
    }
}
