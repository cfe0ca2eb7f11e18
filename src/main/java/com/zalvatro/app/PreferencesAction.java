/*
 * Captures two SharedPreferences, a MovieItem, an update callback and a MutableState. It runs the
 * movie detail screen's preference toggle when invoked.
 */
package com.zalvatro.app;

import android.content.SharedPreferences;

import androidx.compose.runtime.MutableState;

import com.zalvatro.v6.network.MovieItem;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class PreferencesAction implements Function0 {
    // Selects which lambda body invoke() runs.
    public final int kind;
    public final SharedPreferences preferences;
    public final MovieItem movie;
    /**
     * Forwarded in second position after the movie. Swapping the two preference objects compiles
     * but changes which store each role uses.
     */
    public final SharedPreferences secondPreferences;
    public final Function1 onUpdate;
    public final MutableState state;

    public PreferencesAction(SharedPreferences preferences, MovieItem movie, SharedPreferences secondPreferences, Function1 onUpdate, MutableState state, int kind) {
        this.kind = kind;
        this.preferences = preferences;
        this.movie = movie;
        this.secondPreferences = secondPreferences;
        this.onUpdate = onUpdate;
        this.state = state;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Every kind reaches onPreferenceToggleClick with the same five captured values in the
        // same order.
        switch (this.kind) {
            case 0:
                return MovieDetallesScreenKt.onPreferenceToggleClick(this.preferences, this.movie, this.secondPreferences, this.onUpdate, this.state);
            default:
                return MovieDetallesScreenKt.onPreferenceToggleClick(this.preferences, this.movie, this.secondPreferences, this.onUpdate, this.state);
        }
    }
}
