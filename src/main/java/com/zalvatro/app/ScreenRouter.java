/*
 * Stateless single-argument dispatcher whose one field, mode, picks one of thirty branches. The
 * branches cover helpers taking an AnimatedContentTransitionScope, lazy-item key functions,
 * Integer index and count mappings, String change handlers and a FrameLayout attach step. Each
 * case casts p1 to the helper's parameter type and returns the helper's result unchanged, so a
 * mismatch between mode and argument type throws ClassCastException.
 */
package com.zalvatro.app;

import android.widget.FrameLayout;

import androidx.compose.animation.AnimatedContentTransitionScope;

import com.zalvatro.v6.network.MessageItem;
import com.zalvatro.v6.network.MovieCategory;
import com.zalvatro.v6.network.MovieItem;
import com.zalvatro.v6.network.SearchResultItem;

import kotlin.jvm.functions.Function1;

public final class ScreenRouter implements Function1 {
    // selects which callback body invoke() runs
    public final int mode;

    /**
     * mode is the only state, so an instance can be reused for every call with the same mode.
     */
    public ScreenRouter(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (this.mode) {
            case 0:
                return HomeScreenKt.fadeInOutTransition((AnimatedContentTransitionScope) p1);
            case 1:
                return BuscarScreenKt.getResultItemKey((SearchResultItem) p1);
            case 2:
                return BuscarScreenKt.getSearchResultKey((SearchResultItem) p1);
            case 3:
                // The Integer cases cast without unboxing, so a null p1 reaches the helper as null
                // rather than failing here.
                return EventosScreenKt.gridRowsForIndex((Integer) p1);
            case 4:
                return EventosScreenKt.resolveIndex((Integer) p1);
            case 5:
                return EventosScreenKt.slotIndexForCount((Integer) p1);
            case 6:
                return EventosScreenKt.gridColumnsForIndex((Integer) p1);
            case 7:
                return EventosScreenKt.slotCountForLayout((Integer) p1);
            case 8:
                // The String cases (8, 9, 18 and 22) cast p1 directly, and that cast also lets
                // null through.
                return EventosScreenKt.onEventTitleChanged((String) p1);
            case 9:
                return EventosScreenKt.onTextEntered((String) p1);
            case 10:
                return EventosScreenKt.visibleSlotsForIndex((Integer) p1);
            case 11:
                return FavoritosScreenKt.getFavoriteKey((FavoriteItem) p1);
            case 12:
                return HomeScreenKt.fadeInOutTransition((AnimatedContentTransitionScope) p1);
            case 13:
                return HomeScreenKt.fadeInOutTransitionAlt((AnimatedContentTransitionScope) p1);
            case 14:
                return LiveTvScreenKt.resolveChannelIndex((Integer) p1);
            case 15:
                return LiveTvScreenKt.channelRowCount((Integer) p1);
            case 16:
                return LiveTvScreenKt.channelIndexForRow((Integer) p1);
            case 17:
                return LiveTvScreenKt.clampChannelIndex((Integer) p1);
            case 18:
                return LiveTvScreenKt.onChannelNameChanged((String) p1);
            case 19:
                return LiveTvScreenKt.onChannelSelected((Integer) p1);
            case 20:
                return LiveTvScreenKt.onChannelIndexChanged((Integer) p1);
            case 21:
                // This is the only branch that takes an Android view; p1 must be a FrameLayout.
                return LiveTvScreenKt.attachPlayerView((FrameLayout) p1);
            case 22:
                return LiveTvScreenKt.onChannelQueryChanged((String) p1);
            case 23:
                return MainActivityKt.handleMovieItem((MovieItem) p1);
            case 24:
                return MainActivityKt.adjustIndex((Integer) p1);
            case 25:
                return MainActivityKt.clampIndex((Integer) p1);
            case 26:
                return MensajesScreenKt.messageIdKey((MessageItem) p1);
            case 27:
                return MoviesScreenKt.getMovieCategoryKey((MovieCategory) p1);
            case 28:
                return MoviesScreenKt.movieRowCount((Integer) p1);
            // Reached by mode 29 and by any value that no earlier case matches, such as -1 or 100,
            // all of which go to movieSlotIndex.
            default:
                return MoviesScreenKt.movieSlotIndex((Integer) p1);
        }
    }
}
