/*
 * Adds live TV channel rows to the LazyListScope given at invoke time, using addChannelItems for
 * kind 0 or addChannelListItems for kind 1. Each constructor sets kind itself and fills three
 * shared Object fields with the types its branch needs. invoke casts those fields back to the same
 * types. Both builders also get the channel list, the colour and the shared selection, focused,
 * expanded and overlay states, so rows built either way read and write the same screen state.
 */
package com.zalvatro.app;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.focus.FocusRequester;

import com.google.gson.Gson;

import java.util.List;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineScope;

public final class LiveTvListBuilder implements Function1 {
    public final List channels;
    public final long color;
    public final MutableState focusedState;
    // FocusRequester for kind 0, SharedPreferences otherwise
    public final Object focusRequesterOrPrefs;
    // Context for kind 0, Gson otherwise
    public final Object contextOrGson;
    // CoroutineScope for kind 0, MutableState otherwise
    public final Object scopeOrState;
    public final MutableState expandedState;
    public final MutableState overlayState;
    public final MutableState selectionState;
    public final int kind;

    /**
     * Only this constructor sets kind 0, so the casts in the first branch of invoke always find
     * the FocusRequester, Context and CoroutineScope stored here.
     */
    public LiveTvListBuilder(List channels, MutableState selectionState, FocusRequester focusRequester, long color, Context context, CoroutineScope coroutineScope, MutableState focusedState, MutableState expandedState, MutableState overlayState) {
        this.kind = 0;
        this.channels = channels;
        this.selectionState = selectionState;
        this.focusRequesterOrPrefs = focusRequester;
        this.color = color;
        this.contextOrGson = context;
        this.scopeOrState = coroutineScope;
        this.focusedState = focusedState;
        this.expandedState = expandedState;
        this.overlayState = overlayState;
    }

    /**
     * Sets kind 1. The trailing MutableState is stored in scopeOrState, and the default branch of
     * invoke reads it back as the last state argument before the scope.
     */
    public LiveTvListBuilder(List channels, MutableState selectionState, long color, MutableState focusedState, SharedPreferences sharedPreferences, Gson gson, MutableState expandedState, MutableState overlayState, MutableState extraState) {
        this.kind = 1;
        this.channels = channels;
        this.selectionState = selectionState;
        this.color = color;
        this.focusedState = focusedState;
        this.focusRequesterOrPrefs = sharedPreferences;
        this.contextOrGson = gson;
        this.expandedState = expandedState;
        this.overlayState = overlayState;
        this.scopeOrState = extraState;
    }

    @Override
    public final Object invoke(Object p0) {
        // The two calls take arguments in different orders. addChannelItems gets the
        // FocusRequester right after the selection state and the colour after it, while
        // addChannelListItems gets the colour there and the preferences after the focused state.
        switch (this.kind) {
            case 0:
                return LiveTvScreenKt.addChannelItems(this.channels, this.selectionState, (FocusRequester) this.focusRequesterOrPrefs, this.color, (Context) this.contextOrGson, (CoroutineScope) this.scopeOrState, this.focusedState, this.expandedState, this.overlayState, (LazyListScope) p0);
            default:
                return LiveTvScreenKt.addChannelListItems(this.channels, this.selectionState, this.color, this.focusedState, (SharedPreferences) this.focusRequesterOrPrefs, (Gson) this.contextOrGson, this.expandedState, this.overlayState, (MutableState) this.scopeOrState, (LazyListScope) p0);
        }
    }
}
