/*
 * Captures an index with either a MutableState or a Function1 and passes the index on when
 * invoked. Selector 0 selects a downloads tab, and 1 selects a live TV category. Selector 2, set
 * by the second constructor, calls invokeWithIndex with the stored function.
 */
package com.zalvatro.app;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ScreenStateSupplier implements Function0 {
    public final int selector;
    public final int index;

    public final Object state;

    public ScreenStateSupplier(int index, MutableState state, int i) {
        this.selector = i;
        this.index = index;
        this.state = state;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                return DownloadsManagerScreenKt.selectTab(this.index, (MutableState) this.state);
            case 1:
                return LiveTvScreenKt.selectCategory(this.index, (MutableState) this.state);
            default:
                return LiveTvScreenKt.invokeWithIndex((Function1) this.state, this.index);
        }
    }

    /**
     * The argument order is swapped compared with the first constructor: the function comes first,
     * then the index.
     */
    public ScreenStateSupplier(Function1 function, int index) {
        this.selector = 2;
        this.state = function;
        this.index = index;
    }
}
