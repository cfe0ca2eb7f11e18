/*
 * Zero-argument action that forwards two SharedPreferences instances, a MovieItem and a
 * MutableState, in constructor order, to one of two SerieDetallesScreenKt toggle helpers and
 * returns that helper's result.
 */
package com.zalvatro.app;

import android.content.SharedPreferences;

import androidx.compose.runtime.MutableState;

import com.zalvatro.v6.network.MovieItem;

import kotlin.jvm.functions.Function0;

public final class PreferenceActionHandler implements Function0 {
    // selects which callback body invoke() runs
    public final int mode;
    public final SharedPreferences preferences;
    public final MovieItem item;
    public final SharedPreferences fallbackPreferences;
    public final MutableState state;

    public PreferenceActionHandler(SharedPreferences preferences, MovieItem item, SharedPreferences fallbackPreferences, MutableState state, int mode) {
        this.mode = mode;
        this.preferences = preferences;
        this.item = item;
        this.fallbackPreferences = fallbackPreferences;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                return SerieDetallesScreenKt.toggleWatchedPreference(preferences, item, fallbackPreferences, state);
            // Mode 0 runs toggleWatchedPreference; every other value runs toggleItemPreference
            // with the same four arguments.
            default:
                return SerieDetallesScreenKt.toggleItemPreference(preferences, item, fallbackPreferences, state);
        }
    }
}
