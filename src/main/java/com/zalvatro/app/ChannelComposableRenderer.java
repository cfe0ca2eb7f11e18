/*
 * Composable renderer called with a Composer and a changed-flags Integer that routes to a
 * downloads-manager group or to an event card, depending on mode. The fields are typed Object or
 * Function because their types change per mode. In modes 0 and 1, channel holds a String,
 * focusRequester a List, and onEnter and onExit hold Function1 callbacks. In mode 2 they hold a
 * LiveTvChannel, a FocusRequester and Function0 callbacks. Each constructor fixes one of these
 * pairings, and invoke casts back to it.
 */
package com.zalvatro.app;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.focus.FocusRequester;

import com.zalvatro.v6.network.LiveTvChannel;

import java.util.List;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ChannelComposableRenderer implements Function2 {
    // selects which callback body invoke() runs
    public final int mode;
    public final Object channel;
    public final long color;
    public final Object focusRequester;
    public final Function onEnter;
    public final Function onExit;
    public final int flags;

    /**
     * Always sets mode 2, so these event-card arguments only ever reach the default branch.
     */
    public ChannelComposableRenderer(LiveTvChannel channel, long color, FocusRequester focusRequester, Function0 onEnter, Function0 onExit, int flags) {
        this.mode = 2;
        this.channel = channel;
        this.color = color;
        this.focusRequester = focusRequester;
        this.onEnter = onEnter;
        this.onExit = onExit;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (this.mode) {
            case 0:
                // Unboxing p2 throws NullPointerException if it is null, and a field holding
                // another mode's type throws ClassCastException.
                return DownloadsManagerScreenKt.recomposeManagerSerieGroup((String) this.channel, (List) this.focusRequester, color, (Function1) this.onEnter, (Function1) this.onExit, flags, (Composer) p1, ((Integer) p2).intValue());
            case 1:
                return DownloadsManagerScreenKt.recomposeManagerSeasonGroup((String) this.channel, (List) this.focusRequester, color, (Function1) this.onEnter, (Function1) this.onExit, flags, (Composer) p1, ((Integer) p2).intValue());
            default:
                return EventosScreenKt.drawEventCard((LiveTvChannel) this.channel, color, (FocusRequester) this.focusRequester, (Function0) this.onEnter, (Function0) this.onExit, flags, (Composer) p1, ((Integer) p2).intValue());
        }
    }

    /**
     * Stores title in channel and episodes in focusRequester, so mode must be 0 or 1. Any other
     * value reaches the default branch, whose cast of title to LiveTvChannel throws
     * ClassCastException.
     */
    public ChannelComposableRenderer(String title, List episodes, long color, Function1 onPlay, Function1 onDeleteBatch, int flags, int mode) {
        this.mode = mode;
        this.channel = title;
        this.focusRequester = episodes;
        this.color = color;
        this.onEnter = onPlay;
        this.onExit = onDeleteBatch;
        this.flags = flags;
    }
}
