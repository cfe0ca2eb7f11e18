/*
 * Supplies lazy-list content to a LazyListScope from one of three screen functions chosen by
 * selector. Selector 0 builds the events list, 1 the favorites row and 2 the subsection rows. All
 * three constructors write into the same fields, so state, scope, items and listState hold
 * different types per selector, and invoke casts them back. Only color, cache and index keep one
 * meaning: cache is the focus-requester map in every constructor, and index is a MutableIntState.
 */
package com.zalvatro.app;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import androidx.compose.runtime.snapshots.SnapshotStateMap;
import androidx.compose.ui.focus.FocusRequester;

import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class LazyListBuilder implements Function1 {
    public final int selector;
    public final Object state;
    public final long color;
    public final Map cache;
    public final Object scope;
    public final Object items;
    public final Object listState;
    public final MutableIntState index;

    /**
     * Selector 0: state is the live data, cache the focus-requester map, listState a
     * SnapshotStateList.
     */
    public LazyListBuilder(MutableState liveData, long color, Map focusRequesters, CoroutineScope coroutineScope, List players, SnapshotStateList activeEvents, MutableIntState activeSlot) {
        // These casts match the selector-0 branch of invoke, where items is cast to List and scope
        // to CoroutineScope.
        this.selector = 0;
        this.state = liveData;
        this.color = color;
        this.cache = focusRequesters;
        this.scope = coroutineScope;
        this.items = players;
        this.listState = activeEvents;
        this.index = activeSlot;
    }

    /**
     * Selector 2: state holds a LazyListState and listState a Function1.
     */
    public LazyListBuilder(List items, Map focusRequesters, long color, CoroutineScope coroutineScope, LazyListState listState, Function1 onPick, MutableIntState selectedIndex) {
        // Here items is the row data, as in selector 0, but state and listState carry different
        // types from selector 0.
        this.selector = 2;
        this.items = items;
        this.cache = focusRequesters;
        this.color = color;
        this.scope = coroutineScope;
        this.state = listState;
        // listState receives the pick callback, and the default branch casts it back to Function1.
        this.listState = onPick;
        this.index = selectedIndex;
    }

    /**
     * Selector 1: state holds the favorites, scope a FocusRequester, items the Function2 click
     * handler, and listState the focused state.
     */
    public LazyListBuilder(MutableState favorites, SnapshotStateMap itemFocusRequesters, long color, FocusRequester firstFocusRequester, Function2 onItemClick, MutableIntState itemCountState, MutableState focusedState) {
        this.selector = 1;
        this.state = favorites;
        this.cache = itemFocusRequesters;
        this.color = color;
        this.scope = firstFocusRequester;
        this.items = onItemClick;
        this.index = itemCountState;
        this.listState = focusedState;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.selector) {
            case 0:
                // Needs the selector-0 types.
                return EventosScreenKt.buildEventsList((MutableState) this.state, this.color, this.cache, (CoroutineScope) this.scope, (List) this.items, (SnapshotStateList) this.listState, this.index, (LazyListScope) obj);
            case 1:
                // These casts expect the selector-1 constructor's types, and any other stored
                // types throw ClassCastException.
                return FavoritosScreenKt.populateFavoritesRow((MutableState) this.state, (SnapshotStateMap) this.cache, this.color, (FocusRequester) this.scope, (Function2) this.items, this.index, (MutableState) this.listState, (LazyListScope) obj);
            default:
                // Any selector other than 0 or 1 lands here, including the 2 set by the second
                // constructor.
                return SubsectionsScreenKt.addSubsectionRowItems((List) this.items, this.cache, this.color, (CoroutineScope) this.scope, (LazyListState) this.state, (Function1) this.listState, this.index, (LazyListScope) obj);
        }
    }
}
