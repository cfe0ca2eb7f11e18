package com.zalvatro.app;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.focus.FocusRequester;

import com.zalvatro.v6.network.LiveTvChannel;

import java.util.List;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Composable renderer for downloads groups and event cards; channel, focusRequester, onEnter and
 * onExit change type by mode.
 */
public final class ChannelComposableRenderer implements Function2 {
    // selects which callback body invoke() runs
    public final int mode;
    public final Object channel;
    public final long timestamp;
    public final Object focusRequester;
    public final Function onEnter;
    public final Function onExit;
    public final int flags;

    /**
     * Always mode 2, the event card, where channel is a LiveTvChannel and both functions are
     * Function0.
     */
    public ChannelComposableRenderer(LiveTvChannel channel, long timestamp, FocusRequester focusRequester, Function0 onEnter, Function0 onExit, int flags) {
        this.mode = 2;
        this.channel = channel;
        this.timestamp = timestamp;
        this.focusRequester = focusRequester;
        this.onEnter = onEnter;
        this.onExit = onExit;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Modes 0 and 1 read channel as a String key and focusRequester as a List, so they need
        // the second constructor.
        switch (this.mode) {
            case 0:
                String key = (String) this.channel;
                List movies = (List) this.focusRequester;
                Function1 onPlay = (Function1) this.onEnter;
                Function1 onNavigateToDetail = (Function1) this.onExit;
                Composer composer = (Composer) p1;
                int changed = ((Integer) p2).intValue();
                return DownloadsManagerScreenKt.recomposeManagerSerieGroup(key, movies, timestamp, onPlay, onNavigateToDetail, flags, composer, changed);
            case 1:
                String key2 = (String) this.channel;
                List movies2 = (List) this.focusRequester;
                // In mode 1 onEnter is passed first and onExit, named onPlay here, second.
                Function1 function1 = (Function1) this.onEnter;
                Function1 onPlay2 = (Function1) this.onExit;
                Composer composer2 = (Composer) p1;
                int changed2 = ((Integer) p2).intValue();
                return DownloadsManagerScreenKt.recomposeManagerSeasonGroup(key2, movies2, timestamp, function1, onPlay2, flags, composer2, changed2);
            default:
                // A mode of 0 or 1 built with the first constructor fails here instead, at the
                // String cast in its own case.
                LiveTvChannel channel = (LiveTvChannel) this.channel;
                FocusRequester focusRequester = (FocusRequester) this.focusRequester;
                Function0 shouldAutoScroll = (Function0) this.onEnter;
                Function0 getVisibleChannels = (Function0) this.onExit;
                Composer composer3 = (Composer) p1;
                int changed3 = ((Integer) p2).intValue();
                return EventosScreenKt.drawEventCard(channel, timestamp, focusRequester, shouldAutoScroll, getVisibleChannels, flags, composer3, changed3);
        }
    }

    /**
     * Callers pick mode 0 for serie groups or 1 for season groups; passing 2 would make the
     * event-card casts fail.
     */
    public ChannelComposableRenderer(String channel, List focusRequester, long timestamp, Function1 onEnter, Function1 onExit, int flags, int mode) {
        this.mode = mode;
        this.channel = channel;
        this.focusRequester = focusRequester;
        this.timestamp = timestamp;
        this.onEnter = onEnter;
        this.onExit = onExit;
        this.flags = flags;
    }
}
