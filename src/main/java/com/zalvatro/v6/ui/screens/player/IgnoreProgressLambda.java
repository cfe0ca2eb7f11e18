/*
 * Casts both arguments to Long and hands them to ignoreProgress; any other argument type fails
 * with a ClassCastException.
 */
package com.zalvatro.v6.ui.screens.player;

import kotlin.jvm.functions.Function2;

public final class IgnoreProgressLambda implements Function2 {
    @Override
    public final Object invoke(Object obj, Object other) {
        return PlayerScreenKt.ignoreProgress((Long) obj, (Long) other);
    }
}
