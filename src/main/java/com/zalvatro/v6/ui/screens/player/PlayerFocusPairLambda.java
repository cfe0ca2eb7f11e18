/*
 * A Function1 applied to FocusProperties, holding two captured focus requesters. Variant 0
 * forwards to focusDownRightProps and any other value to focusDownLeftProps, passing both
 * requesters in the same order.
 */
package com.zalvatro.v6.ui.screens.player;

import androidx.compose.ui.focus.FocusProperties;
import androidx.compose.ui.focus.FocusRequester;

import kotlin.jvm.functions.Function1;

public final class PlayerFocusPairLambda implements Function1 {
    public final int variant;
    public final FocusRequester firstRequester;
    public final FocusRequester secondRequester;

    /**
     * Argument order matters: both handlers receive firstRequester then secondRequester, so
     * swapping them here swaps what each handler gets.
     */
    public PlayerFocusPairLambda(FocusRequester focusRequester, FocusRequester focusRequester2, int variant) {
        this.variant = variant;
        this.firstRequester = focusRequester;
        this.secondRequester = focusRequester2;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                FocusProperties focusProperties = (FocusProperties) obj;
                return PlayerOverlayContentKt.focusDownRightProps(this.firstRequester, this.secondRequester, focusProperties);
            default:
                FocusProperties focusProperties2 = (FocusProperties) obj;
                return PlayerOverlayContentKt.focusDownLeftProps(this.firstRequester, this.secondRequester, focusProperties2);
        }
    }
}
