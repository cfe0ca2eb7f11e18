/*
 * Turns one MutableFloatState into a no-argument action that resets a drag offset, either on
 * cancel or on end depending on kind.
 */
package com.zalvatro.app;

import androidx.compose.runtime.MutableFloatState;

import com.zalvatro.v6.DetectCategoryDragKt;

import kotlin.jvm.functions.Function0;

public final class SliderValueAction implements Function0 {
    public final MutableFloatState sliderValue;

    // Selects which drag callback this instance calls.
    public final int kind;

    @Override
        public final Object invoke() {
            // Kinds 0 and 2 run the cancel reset. Kinds 1 and 3, and every value outside 0 to 2,
            // run the end reset.
            switch (this.kind) {
                case 0:
                    return DetectCategoryDragKt.resetDragOffsetOnCancel(this.sliderValue);
                case 1:
                    return DetectCategoryDragKt.resetDragOffsetOnEnd(this.sliderValue);
                case 2:
                    return DetectCategoryDragKt.resetDragOffsetOnCancel(this.sliderValue);
                default:
                    return DetectCategoryDragKt.resetDragOffsetOnEnd(this.sliderValue);
            }
        }

    public SliderValueAction(MutableFloatState sliderValue, int kind) {
        this.kind = kind;
        this.sliderValue = sliderValue;
    }
}
