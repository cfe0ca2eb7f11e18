/*
 * Binds two MutableState holders to one of five MainActivityKt callbacks that take one argument.
 * Selectors 0 and 1 expect a String, for a search query or a chosen category. Selectors 2 and 3
 * expect a CheckLinkResponse, and any other value also routes a CheckLinkResponse, to
 * onLinkChecked.
 */
package com.zalvatro.app;

import androidx.compose.runtime.MutableState;

import com.zalvatro.v6.network.CheckLinkResponse;

import kotlin.jvm.functions.Function1;

public final class MainActivityStateHandler implements Function1 {
    public final int selector;
    public final MutableState state;
    public final MutableState otherState;

    public MainActivityStateHandler(MutableState state, MutableState otherState, int i) {
        this.selector = i;
        this.state = state;
        this.otherState = otherState;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        String str;
        switch (this.selector) {
            // The argument's type must match the selector's branch, or the cast throws
            // ClassCastException before any state is touched.
            case 0:
                str = (String) obj;
                return MainActivityKt.onSearchQueryChanged(this.state, this.otherState, str);
            case 1:
                str = (String) obj;
                return MainActivityKt.onCategoryChosen(this.state, this.otherState, str);
            case 2:
                return MainActivityKt.onLinkChecked2(this.state, this.otherState, (CheckLinkResponse) obj);
            case 3:
                return MainActivityKt.onLinkVerified(this.state, this.otherState, (CheckLinkResponse) obj);
            default:
                return MainActivityKt.onLinkChecked(this.state, this.otherState, (CheckLinkResponse) obj);

        }
    }
}
