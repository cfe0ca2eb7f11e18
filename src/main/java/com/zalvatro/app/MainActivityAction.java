/*
 * Wraps an Activity in a no-argument action. The selector picks the MainActivityKt function it is
 * passed to: 0 for handleActivityExit, 1 for onActivityClosed, and any other value for
 * finishActivity.
 */
package com.zalvatro.app;

import android.app.Activity;

import kotlin.jvm.functions.Function0;

public final class MainActivityAction implements Function0 {
    public final int selector;
    public final Activity activity;

    /**
     * Any int is accepted, and values other than 0 and 1 reach finishActivity.
     */
    public MainActivityAction(Activity activity, int i) {
        this.selector = i;
        this.activity = activity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                return MainActivityKt.handleActivityExit(this.activity);
            case 1:
                return MainActivityKt.onActivityClosed(this.activity);
            default:
                return MainActivityKt.finishActivity(this.activity);
        }
    }
}
