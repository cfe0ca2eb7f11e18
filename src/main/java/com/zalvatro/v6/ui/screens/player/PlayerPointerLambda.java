/*
 * A Function1 taking an Offset, with four forms chosen by variant. Variant 0 handles a player tap,
 * 1 a seek tap and 2 the start of a seekbar drag; 3, or any other value, handles a tap gesture.
 * Three constructors fill the shared primary, secondary and tertiary slots with different types.
 * invoke casts them back and passes the Offset's packed long to the matching handler.
 */
package com.zalvatro.v6.ui.screens.player;

import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.focus.FocusRequester;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.input.pointer.PointerInputScope;
import androidx.media3.exoplayer.ExoPlayer;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineScope;

public final class PlayerPointerLambda implements Function1 {
    public final MutableState firstState;
    public final MutableState secondState;
    public final Object primary;
    public final Object secondary;
    /**
     * The slots are typed Object so one class can serve all variants; each case in invoke assumes
     * the types its constructor stored.
     */
    public final Object tertiary;
    // Selects which pointer handler this instance forwards to.
    public final int variant;

    /**
     * Fixes variant 1, with the pointer scope in primary, the player in secondary and the int
     * state in tertiary.
     */
    public PlayerPointerLambda(PointerInputScope pointerInputScope, ExoPlayer exoPlayer, MutableState mutableState, MutableState mutableState2, MutableIntState mutableIntState) {
        this.variant = 1;
        this.primary = pointerInputScope;
        this.secondary = exoPlayer;
        this.firstState = mutableState;
        this.secondState = mutableState2;
        this.tertiary = mutableIntState;
    }

    /**
     * The caller supplies the variant here, and only 0 and 2 fit what this constructor stores. For
     * 0, obj must be a FocusRequester. For 2, obj must be a PointerInputScope and the third state
     * a MutableFloatState. Passing 1 or 3 would make invoke's casts fail.
     */
    public PlayerPointerLambda(Object obj, MutableState mutableState, MutableState mutableState2, MutableState mutableState3, MutableIntState mutableIntState, int variant) {
        this.variant = variant;
        this.primary = obj;
        this.firstState = mutableState;
        this.secondState = mutableState2;
        this.secondary = mutableState3;
        this.tertiary = mutableIntState;
    }

    /**
     * Fixes variant 3 and departs from the other constructors' order: the scope goes into
     * secondary and the first focus requester into primary, matching the default case.
     */
    public PlayerPointerLambda(CoroutineScope coroutineScope, MutableState mutableState, MutableState mutableState2, FocusRequester focusRequester, FocusRequester focusRequester2) {
        this.variant = 3;
        this.secondary = coroutineScope;
        this.firstState = mutableState;
        this.secondState = mutableState2;
        this.primary = focusRequester;
        this.tertiary = focusRequester2;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                FocusRequester focusRequester = (FocusRequester) this.primary;
                MutableState mutableState = (MutableState) this.secondary;
                MutableIntState mutableIntState = (MutableIntState) this.tertiary;
                // The Offset arrives boxed; getPackedValue unwraps the long holding both
                // coordinates, so the handler receives a primitive.
                Offset offset = (Offset) obj;
                return PlayerScreenTapKt.handlePlayerTap(focusRequester, this.firstState, this.secondState, mutableState, mutableIntState, offset.getPackedValue());
            case 1:
                PointerInputScope pointerInputScope = (PointerInputScope) this.primary;
                ExoPlayer exoPlayer = (ExoPlayer) this.secondary;
                MutableIntState mutableIntState2 = (MutableIntState) this.tertiary;
                Offset offset2 = (Offset) obj;
                return PlayerSeekTapKt.handleSeekTap(pointerInputScope, exoPlayer, this.firstState, this.secondState, mutableIntState2, offset2.getPackedValue());
            case 2:
                PointerInputScope pointerInputScope2 = (PointerInputScope) this.primary;
                MutableFloatState mutableFloatState = (MutableFloatState) this.secondary;
                MutableIntState mutableIntState3 = (MutableIntState) this.tertiary;
                Offset offset3 = (Offset) obj;
                return PlayerSeekbarDragKt.onDragStart(pointerInputScope2, this.firstState, this.secondState, mutableFloatState, mutableIntState3, offset3.getPackedValue());
            // Reached by variant 3 and by any other value that is not 0, 1 or 2.
            default:
                CoroutineScope coroutineScope = (CoroutineScope) this.secondary;
                FocusRequester focusRequester2 = (FocusRequester) this.primary;
                FocusRequester focusRequester3 = (FocusRequester) this.tertiary;
                Offset offset4 = (Offset) obj;
                return PlayerTapGesturesKt.onTap(coroutineScope, this.firstState, this.secondState, focusRequester2, focusRequester3, offset4.getPackedValue());
        }
    }
}
