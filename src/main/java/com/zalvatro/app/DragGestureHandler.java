/*
 * Adapts four Compose state holders into a two-argument callback with one of two roles, fixed by
 * kind. As a vertical drag handler it receives a PointerInputChange and a Float amount. As a
 * listener it receives two strings when a video URL resolves. The two constructors store the same
 * four fields but take them in different orders.
 */
package com.zalvatro.app;

import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.input.pointer.PointerInputChange;

import com.zalvatro.v6.DetectCategoryDragKt;

import kotlin.jvm.functions.Function2;

public final class DragGestureHandler implements Function2 {
    public final MutableState offsetState;

    public final MutableState dragXState;

    public final MutableState indexState;

    public final MutableState targetState;

    // 0 and 1 handle vertical drags, 2 handles a resolved video URL.
    public final int kind;

    @Override
        public final Object invoke(Object first, Object second) {
            // Kinds 0 and 1 call the same drag function with the same arguments. Here dragXState
            // and indexState are cast to MutableFloatState and MutableIntState, and the first
            // constructor's parameter types guarantee those types.
            switch (this.kind) {
                case 0:
                    return DetectCategoryDragKt.handleVerticalDrag(this.offsetState, (MutableFloatState) this.dragXState, (MutableIntState) this.indexState, this.targetState, (PointerInputChange) first, ((Float) second).floatValue());
                case 1:
                    return DetectCategoryDragKt.handleVerticalDrag(this.offsetState, (MutableFloatState) this.dragXState, (MutableIntState) this.indexState, this.targetState, (PointerInputChange) first, ((Float) second).floatValue());
                default:
                    return MainActivityKt.onVideoUrlResolved(this.offsetState, this.targetState, this.dragXState, this.indexState, (String) first, (String) second);
            }
        }

    /**
     * Takes the specialised float and int states needed by the drag branches. A kind of 2 or
     * above, or a negative kind, still routes to the URL branch.
     */
    public DragGestureHandler(MutableState offsetState, MutableFloatState dragXState, MutableIntState indexState, MutableState targetState, int kind) {
        this.kind = kind;
        this.offsetState = offsetState;
        this.dragXState = dragXState;
        this.indexState = indexState;
        this.targetState = targetState;
    }

    /**
     * Fixes kind at 2 and accepts plain MutableState values, because the URL branch passes all
     * four fields on without casting.
     */
    public DragGestureHandler(MutableState offsetState, MutableState targetState, MutableState dragXState, MutableState indexState) {
        this.kind = 2;
        this.offsetState = offsetState;
        this.targetState = targetState;
        this.dragXState = dragXState;
        this.indexState = indexState;
    }
}
