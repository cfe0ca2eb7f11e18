/*
 * Zero-argument step that forwards a MutableState, an index counter and a flag state to the movie
 * or series next-category helper. It returns that helper's boolean boxed as a Boolean.
 */
package com.zalvatro.app;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;

import com.zalvatro.v6.CategoryAnimatedContent;

import kotlin.jvm.functions.Function0;

public final class NextCategoryStep implements Function0 {
    // selects which callback body invoke() runs
    public final int mode;
    /**
     * Only the next-category helpers receive this holder. PreviousCategoryStep has no such field,
     * since its helpers take just the flag and the counter.
     */
    public final MutableState state;
    public final MutableIntState counter;
    public final MutableState flag;

    public NextCategoryStep(MutableState state, MutableIntState counter, MutableState flag, int mode) {
        this.mode = mode;
        this.state = state;
        this.counter = counter;
        this.flag = flag;
    }

    @Override
    public final Object invoke() {
        boolean result;
        // Mode 0 selects movies and any other value selects series, mirroring PreviousCategoryStep.
        switch (this.mode) {
            case 0:
                MutableIntState index = this.counter;
                MutableState isSearching = this.flag;
                result = CategoryRowsContent.moveToNextCategory(state, index, isSearching);
                // Boolean.valueOf returns the shared TRUE or FALSE instance, so each call
                // allocates no new object.
                return Boolean.valueOf(result);
            default:
                MutableIntState index2 = this.counter;
                MutableState isSearching2 = this.flag;
                result = CategoryAnimatedContent.moveToNextSerieCategory(state, index2, isSearching2);
                return Boolean.valueOf(result);
        }
    }
}
