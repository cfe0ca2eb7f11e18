/*
 * Gathers the values one click handler needs into a no-argument function, reusing generic Object
 * fields for two unrelated capture shapes. The seven-argument constructor fixes kind 4 and stores
 * a context, a movie, an episode and four states for the series detail episode handler. The
 * eight-argument constructor takes its kind from the caller and stores a list, index states and a
 * callback for the four events-screen slot handlers. invoke() casts the Object fields back to the
 * types its branch expects, so the constructor used and the kind must agree.
 */
package com.zalvatro.app;

import android.content.Context;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;

import com.zalvatro.v6.network.EpisodeData;
import com.zalvatro.v6.network.MovieItem;

import java.util.List;

import kotlin.jvm.functions.Function0;

public final class EventsListAction implements Function0 {
    // Selects which lambda body invoke() runs.
    public final int kind;
    /**
     * Holds a Context for kind 4 or a SnapshotStateList for kinds 0 to 3. In the same way, content
     * is a MovieItem or a List, and detail is an EpisodeData or a MutableIntState.
     */
    public final Object target;
    public final Object content;
    public final Object detail;
    public final MutableState firstState;
    public final MutableState secondState;
    public final MutableState thirdState;
    /**
     * Holds the fourth MutableState for kind 4 or the Function0 callback for the slot kinds.
     */
    public final Object extra;

    /**
     * Always sets kind 4, which invoke() sends to the default branch and handleEpisodeItem.
     */
    public EventsListAction(Context context, MovieItem movieItem, EpisodeData episodeData, MutableState firstState, MutableState secondState, MutableState thirdState, MutableState fourthState) {
        this.kind = 4;
        this.target = context;
        this.content = movieItem;
        this.detail = episodeData;
        this.firstState = firstState;
        this.secondState = secondState;
        this.thirdState = thirdState;
        this.extra = fourthState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Kinds 0 to 3 read thirdState back as a MutableIntState. Suppose the eight-argument
        // constructor is given kind 4 or higher: the default branch then casts a SnapshotStateList
        // to Context and throws ClassCastException.
        switch (this.kind) {
            case 0:
                return EventosScreenKt.onFirstSlotClick((SnapshotStateList) this.target, (List) this.content, (MutableIntState) this.detail, (MutableIntState) this.thirdState, (Function0) this.extra, this.firstState, this.secondState);
            case 1:
                return EventosScreenKt.onSecondSlotClick((SnapshotStateList) this.target, (List) this.content, (MutableIntState) this.detail, (MutableIntState) this.thirdState, (Function0) this.extra, this.firstState, this.secondState);
            case 2:
                return EventosScreenKt.onThirdSlotClick((SnapshotStateList) this.target, (List) this.content, (MutableIntState) this.detail, (MutableIntState) this.thirdState, (Function0) this.extra, this.firstState, this.secondState);
            case 3:
                return EventosScreenKt.onFourthSlotClick((SnapshotStateList) this.target, (List) this.content, (MutableIntState) this.detail, (MutableIntState) this.thirdState, (Function0) this.extra, this.firstState, this.secondState);
            default:
                return SerieDetallesScreenKt.handleEpisodeItem((Context) this.target, (MovieItem) this.content, (EpisodeData) this.detail, this.firstState, this.secondState, this.thirdState, (MutableState) this.extra);
        }
    }

    /**
     * Stores kind as given. Only 0 to 3 reach the slot handlers that match the values stored here.
     */
    public EventsListAction(SnapshotStateList stateList, List list, MutableIntState firstIndexState, MutableIntState secondIndexState, Function0 callback, MutableState firstState, MutableState secondState, int kind) {
        this.kind = kind;
        this.target = stateList;
        this.content = list;
        this.detail = firstIndexState;
        // The second index state is assigned to the MutableState-typed thirdState field and cast
        // back to MutableIntState in invoke().
        this.thirdState = secondIndexState;
        this.extra = callback;
        this.firstState = firstState;
        this.secondState = secondState;
    }
}
