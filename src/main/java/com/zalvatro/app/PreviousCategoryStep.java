/*
 * Zero-argument step that hands a flag state and an index counter to the movie or series
 * previous-category helper and returns its boolean boxed as a Boolean. Mode 0 picks movies and any
 * other value picks series.
 */
package com.zalvatro.app;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;

import com.zalvatro.v6.CategoryAnimatedContent;

import kotlin.jvm.functions.Function0;

public final class PreviousCategoryStep implements Function0 {
    // selects which callback body invoke() runs
    public final int mode;
    public final MutableState flag;
    public final MutableIntState counter;

    /**
     * The parameter order (mode, counter, flag) differs from the field order, from the helpers'
     * flag-then-counter order and from NextCategoryStep, which takes mode last.
     */
    public PreviousCategoryStep(int mode, MutableIntState counter, MutableState flag) {
        this.mode = mode;
        this.flag = flag;
        this.counter = counter;
    }

    @Override
    public final Object invoke() {
        boolean result;
        switch (this.mode) {
            case 0:
                MutableState isSearching = this.flag;
                MutableIntState index = this.counter;
                result = CategoryRowsContent.moveToPreviousCategory(isSearching, index);
                return Boolean.valueOf(result);
            default:
                MutableState isSearching2 = this.flag;
                MutableIntState index2 = this.counter;
                result = CategoryAnimatedContent.moveToPreviousSerieCategory(isSearching2, index2);
                return Boolean.valueOf(result);
        }
    }
}
