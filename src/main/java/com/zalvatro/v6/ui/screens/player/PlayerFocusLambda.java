package com.zalvatro.v6.ui.screens.player;

import androidx.compose.ui.focus.FocusProperties;

import kotlin.jvm.functions.Function1;

/**
 * Variants 0 and 1 apply a focus rule from two screen sections; any other variant takes a String
 * and passes it to ignoreVideoError.
 */
public final class PlayerFocusLambda implements Function1 {
    public final int variant;

    public PlayerFocusLambda(int variant) {
        this.variant = variant;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                FocusProperties focusProperties = (FocusProperties) obj;
                return PlayerOverlayContentKt.disableFocusProps(focusProperties);
            case 1:
                FocusProperties focusProperties2 = (FocusProperties) obj;
                return PlayerOverlayContentKt.disableFocusProps(focusProperties2);
            default:
                String str = (String) obj;
                return PlayerScreenKt.ignoreVideoError(str);
        }
    }
}
