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

/**
 * One-argument callback whose four constructors each fix a mode and decide the types held in
 * first, second and third.
 */
public final class MultiScreenCallback implements Function1 {
    // selects which callback body invoke() runs
    public final int mode;
    public final MutableState state;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Always mode 1, where p1 must be a String and all three fields are MutableState.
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
        // Each case casts the fields to the types its constructor stored; building with one
        // constructor and changing mode breaks the casts.
        switch (this.mode) {
            case 0:
                List visibleChannels = (List) this.third;
                MutableState selectedGroupTitle = (MutableState) this.first;
                MutableState liveTvViewModel = (MutableState) this.second;
                // Mode 0 unboxes p1 as an index, so a null argument throws.
                int index = ((Integer) p1).intValue();
                return LiveTvScreenKt.populateChannelList(visibleChannels, state, selectedGroupTitle, liveTvViewModel, index);
            case 1:
                MutableState isPlayerActive = (MutableState) this.first;
                MutableState exitPreviewMode = (MutableState) this.second;
                MutableState detailContext = (MutableState) this.third;
                String url = (String) p1;
                return MainActivityKt.onReasonReported(state, isPlayerActive, exitPreviewMode, detailContext, url);
            case 2:
                ArrayList messages = (ArrayList) this.third;
                CoroutineScope scope = (CoroutineScope) this.first;
                String userEmail = (String) this.second;
                // Mode 2 receives a LazyListScope and adds message rows to it; second here is a
                // String, not state.
                LazyListScope LazyColumn = (LazyListScope) p1;
                return MensajesScreenKt.buildMessageList(messages, scope, userEmail, state, LazyColumn);
            default:
                // The default case serves mode 3 and expects p1 to be FocusProperties.
                FocusRequester categoryListFirstItemRequester = (FocusRequester) this.third;
                SnapshotStateMap savedListPositions = (SnapshotStateMap) this.first;
                MutableIntState search = (MutableIntState) this.second;
                FocusProperties focusProperties = (FocusProperties) p1;
                return SerieDetallesScreenKt.restoreFocusState(categoryListFirstItemRequester, savedListPositions, state, search, focusProperties);
        }
    }

    /**
     * Fixes mode 3; field order in the call differs from the parameter names used in invoke.
     */
    public MultiScreenCallback(FocusRequester third, SnapshotStateMap first, MutableState state, MutableIntState second) {
        this.mode = 3;
        this.third = third;
        this.first = first;
        this.state = state;
        this.second = second;
    }

    /**
     * Fixes mode 2 with the messages list in third and the scope in first.
     */
    public MultiScreenCallback(ArrayList third, CoroutineScope first, String second, MutableState state) {
        this.mode = 2;
        this.third = third;
        this.first = first;
        this.second = second;
        this.state = state;
    }

    /**
     * Fixes mode 0 with the channel list in third and group title and view model state in first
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
