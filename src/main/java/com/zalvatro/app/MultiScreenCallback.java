/*
 * Single-argument callback that routes to one of four helpers in the live-TV, main, messages and
 * series-detail screens. Apart from state, the fields first, second and third hold different types
 * per mode. Each constructor therefore fixes a mode along with the matching field types, and
 * invoke casts back to those types before forwarding. p1 is read as an Integer, a String, a
 * LazyListScope or a FocusProperties, according to mode.
 */
package com.zalvatro.app;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateMap;
import androidx.compose.ui.focus.FocusProperties;
import androidx.compose.ui.focus.FocusRequester;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineScope;

public final class MultiScreenCallback implements Function1 {
    // selects which callback body invoke() runs
    public final int mode;
    public final MutableState state;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Fixes mode 1, where all four holders are MutableState and p1 is a String passed to
     * onReasonReported.
     */
    public MultiScreenCallback(MutableState state, MutableState first, MutableState second, MutableState third) {
        this.mode = 1;
        this.state = state;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (this.mode) {
            case 0:
                // p1 is unboxed from Integer, so a null argument throws NullPointerException.
                return LiveTvScreenKt.populateChannelList((List) this.third, state, (MutableState) this.first, (MutableState) this.second, ((Integer) p1).intValue());
            case 1:
                return MainActivityKt.onReasonReported(state, (MutableState) this.first, (MutableState) this.second, (MutableState) this.third, (String) p1);
            case 2:
                return MensajesScreenKt.buildMessageList((ArrayList) this.third, (CoroutineScope) this.first, (String) this.second, state, (LazyListScope) p1);
            default:
                // Reached by mode 3 and by any value outside 0 to 2; p1 must be a FocusProperties.
                return SerieDetallesScreenKt.restoreFocusState((FocusRequester) this.third, (SnapshotStateMap) this.first, state, (MutableIntState) this.second, (FocusProperties) p1);
        }
    }

    /**
     * Fixes mode 3; the call takes the fields in another order than they are declared.
     */
    public MultiScreenCallback(FocusRequester third, SnapshotStateMap first, MutableState state, MutableIntState second) {
        this.mode = 3;
        this.third = third;
        this.first = first;
        this.state = state;
        this.second = second;
    }

    /**
     * Fixes mode 2 with the message ArrayList in third, the coroutine scope in first and a String
     * in second. invoke then expects a LazyListScope.
     */
    public MultiScreenCallback(ArrayList third, CoroutineScope first, String second, MutableState state) {
        this.mode = 2;
        this.third = third;
        this.first = first;
        this.second = second;
        this.state = state;
    }

    /**
     * Fixes mode 0 with the category list in third and the UI mode and interaction states in first
     * and second.
     */
    public MultiScreenCallback(List third, MutableState state, MutableState first, MutableState second) {
        this.mode = 0;
        this.third = third;
        this.state = state;
        this.first = first;
        this.second = second;
    }
}
