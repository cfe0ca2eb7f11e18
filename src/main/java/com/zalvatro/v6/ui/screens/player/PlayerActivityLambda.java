/*
 * A Function1 holding one captured object whose type depends on variant. Variant 0 passes a
 * MutableState and a FocusState to updateFocusStateAction, and 1 passes a FocusRequester and
 * FocusProperties to focusUpCancelProps. Any other value passes an Activity and a
 * DisposableEffectScope to lockOrientation.
 */
package com.zalvatro.v6.ui.screens.player;

import android.app.Activity;

import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.focus.FocusProperties;
import androidx.compose.ui.focus.FocusRequester;
import androidx.compose.ui.focus.FocusState;

import kotlin.jvm.functions.Function1;

public final class PlayerActivityLambda implements Function1 {
    public final int variant;
    /**
     * Must be a MutableState for variant 0, a FocusRequester for 1 and an Activity otherwise. A
     * mismatch shows up as a ClassCastException only when invoke runs.
     */
    public final Object captured;

    public PlayerActivityLambda(Object obj, int variant) {
        this.variant = variant;
        this.captured = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                FocusState focusState = (FocusState) obj;
                return PlayerOverlayContentKt.updateFocusStateAction((MutableState) this.captured, focusState);
            case 1:
                FocusProperties focusProperties = (FocusProperties) obj;
                return PlayerOverlayContentKt.focusUpCancelProps((FocusRequester) this.captured, focusProperties);
            default:
                DisposableEffectScope disposableEffectScope = (DisposableEffectScope) obj;
                return PlayerScreenKt.lockOrientation((Activity) this.captured, disposableEffectScope);
        }
    }
}
