/*
 * A Function0 with two forms that share six generic fields. The constructor chosen fixes variant
 * and which object sits in each slot. invoke casts the slots back and forwards them to either the
 * drag-end handler or the back-press handler, returning that handler's result.
 */
package com.zalvatro.v6.ui.screens.player;

import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.focus.FocusRequester;
import androidx.media3.exoplayer.ExoPlayer;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CoroutineScope;

public final class DragEndOrBackLambda implements Function0 {
    /**
     * The slots are typed Object because each variant stores different types there. invoke's casts
     * must match what the matching constructor stored, or a ClassCastException results.
     */
    public final Object primary;
    public final Object secondary;
    public final MutableState firstState;
    public final MutableState secondState;
    public final Object tertiary;
    public final Object quaternary;
    // 0 forwards to the drag-end handler, 1 to the back-press handler.
    public final int variant;

    /**
     * Drag-end form: the float state goes in tertiary and the third MutableState in secondary, the
     * same slots invoke reads them back from.
     */
    public DragEndOrBackLambda(ExoPlayer exoPlayer, MutableState mutableState, MutableState mutableState2, MutableFloatState mutableFloatState, MutableState mutableState3, MutableIntState mutableIntState) {
        this.variant = 0;
        this.primary = exoPlayer;
        this.firstState = mutableState;
        this.secondState = mutableState2;
        this.tertiary = mutableFloatState;
        this.secondary = mutableState3;
        this.quaternary = mutableIntState;
    }

    /**
     * Back-press form: secondary holds the callback, and the two focus requesters fill tertiary
     * and quaternary in that order.
     */
    public DragEndOrBackLambda(CoroutineScope coroutineScope, Function0 function0, MutableState mutableState, MutableState mutableState2, FocusRequester focusRequester, FocusRequester focusRequester2) {
        this.variant = 1;
        this.primary = coroutineScope;
        this.secondary = function0;
        this.firstState = mutableState;
        this.secondState = mutableState2;
        this.tertiary = focusRequester;
        this.quaternary = focusRequester2;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                ExoPlayer exoPlayer = (ExoPlayer) this.primary;
                MutableFloatState mutableFloatState = (MutableFloatState) this.tertiary;
                MutableState mutableState = (MutableState) this.secondary;
                MutableIntState mutableIntState = (MutableIntState) this.quaternary;
                return PlayerSeekbarDragKt.onDragEnd(exoPlayer, this.firstState, this.secondState, mutableFloatState, mutableState, mutableIntState);
            // Only the two constructors set variant, so any value other than 0 is the back-press
            // form.
            default:
                CoroutineScope coroutineScope = (CoroutineScope) this.primary;
                Function0 function0 = (Function0) this.secondary;
                FocusRequester focusRequester = (FocusRequester) this.tertiary;
                FocusRequester focusRequester2 = (FocusRequester) this.quaternary;
                return PlayerScreenKt.handleBackPress(coroutineScope, function0, this.firstState, this.secondState, focusRequester, focusRequester2);
        }
    }
}
