/*
 * Zero-argument supplier that passes its one captured Function1 to a LiveTvScreenKt helper chosen
 * by mode and returns that helper's result.
 */
package com.zalvatro.app;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ChannelCallbackSupplier implements Function0 {
    // selects which callback body invoke() runs
    public final int mode;
    public final Function1 callback;

    public ChannelCallbackSupplier(Function1 callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                return LiveTvScreenKt.buildChannelSelector(callback);
            // Any mode other than 0 reaches createChannelCallback.
            default:
                return LiveTvScreenKt.createChannelCallback(callback);
        }
    }
}
