/*
 * Serves two unrelated actions through shared generic fields. The five-argument constructor stores
 * four MutableStates for the two events grid updates, kinds 0 and 1. The four-argument constructor
 * fixes kind 2 and stores a channel, preferences and a Gson instance for storeChannel, with
 * invoke() casting the fields back by kind.
 */
package com.zalvatro.app;

import android.content.SharedPreferences;

import androidx.compose.runtime.MutableState;

import com.google.gson.Gson;
import com.zalvatro.v6.network.LiveTvChannel;

import kotlin.jvm.functions.Function0;

public final class LiveTvChannelAction implements Function0 {
    // Selects which lambda body invoke() runs.
    public final int kind;
    public final MutableState state;
    /**
     * Holds a MutableState for kinds 0 and 1 or the LiveTvChannel for kind 2. secondValue and
     * thirdValue likewise hold MutableStates or the SharedPreferences and Gson.
     */
    public final Object firstValue;
    public final Object secondValue;
    public final Object thirdValue;

    /**
     * Stores kind as given. A value of 2 or more would send MutableStates to storeChannel, which
     * fails at the LiveTvChannel cast.
     */
    public LiveTvChannelAction(MutableState state, MutableState secondState, MutableState thirdState, MutableState fourthState, int kind) {
        this.kind = kind;
        this.state = state;
        this.firstValue = secondState;
        this.secondValue = thirdState;
        this.thirdValue = fourthState;
    }

    /**
     * Sets kind 2 so that invoke() reaches the default storeChannel branch with matching types.
     */
    public LiveTvChannelAction(LiveTvChannel liveTvChannel, SharedPreferences sharedPreferences, Gson gson, MutableState state) {
        this.kind = 2;
        this.firstValue = liveTvChannel;
        this.secondValue = sharedPreferences;
        this.thirdValue = gson;
        this.state = state;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Kind 0 runs updateGridState and kind 1 runs updateGridLayout, each with the same four
        // states in the same order. Any other kind stores the channel.
        switch (this.kind) {
            case 0:
                return EventosScreenKt.updateGridState(this.state, (MutableState) this.firstValue, (MutableState) this.secondValue, (MutableState) this.thirdValue);
            case 1:
                return EventosScreenKt.updateGridLayout(this.state, (MutableState) this.firstValue, (MutableState) this.secondValue, (MutableState) this.thirdValue);
            default:
                return LiveTvScreenKt.storeChannel((LiveTvChannel) this.firstValue, (SharedPreferences) this.secondValue, (Gson) this.thirdValue, this.state);
        }
    }
}
