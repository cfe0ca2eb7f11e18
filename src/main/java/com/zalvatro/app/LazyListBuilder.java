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

/**
 * Three constructors share these fields, each storing differently typed values; the selector each
 * sets decides how invoke casts them.
 */
public final class LazyListBuilder implements Function1 {
    public final int selector;
    public final Object state;
    public final long scrollOffset;
    public final Map cache;
    public final Object scope;
    public final Object items;
    public final Object listState;
    public final MutableIntState index;

    /**
     * Selector 0: state is the selected page, cache the focus-requester map, listState a
     * SnapshotStateList.
     */
    public LazyListBuilder(MutableState selectedPage, long density, Map focusRequesters, CoroutineScope coroutineScope, List pageSize, SnapshotStateList puzzleItems, MutableIntState selectedIndex) {
        this.selector = 0;
        this.state = selectedPage;
        this.scrollOffset = density;
        this.cache = focusRequesters;
        this.scope = coroutineScope;
        this.items = pageSize;
        this.listState = puzzleItems;
        this.index = selectedIndex;
    }

    /**
     * Selector 2: state holds a LazyListState and listState a Function1; parameter names do not
     * match what is stored.
     */
    public LazyListBuilder(List sequentialItems, Map selectionState, long fullPuzzleWidth, CoroutineScope fullKeyTime, LazyListState onSelect, Function1 scope, MutableIntState context) {
        this.selector = 2;
        this.items = sequentialItems;
        this.cache = selectionState;
        this.scrollOffset = fullPuzzleWidth;
        this.scope = fullKeyTime;
        this.state = onSelect;
        this.listState = scope;
        this.index = context;
    }

    /**
     * Selector 1: scope holds a FocusRequester and items a Function2, not a coroutine scope or
     * list.
     */
    public LazyListBuilder(MutableState gameState, SnapshotStateMap entryFocusRequesters, long density, FocusRequester mainFrameRequester, Function2 items, MutableIntState pageSize, MutableState onAction) {
        this.selector = 1;
        this.state = gameState;
        this.cache = entryFocusRequesters;
        this.scrollOffset = density;
        this.scope = mainFrameRequester;
        this.items = items;
        this.index = pageSize;
        this.listState = onAction;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.selector) {
            case 0:
                LazyListScope buildEventsList = (LazyListScope) obj;
                // Needs the selector-0 types; scrollOffset gets the density value passed in.
                return EventosScreenKt.buildEventsList((MutableState) this.state, this.scrollOffset, this.cache, (CoroutineScope) this.scope, (List) this.items, (SnapshotStateList) this.listState, this.index, buildEventsList);
            case 1:
                LazyListScope populateFavoritesRow = (LazyListScope) obj;
                // The cache must be a SnapshotStateMap here, not just any Map.
                return FavoritosScreenKt.populateFavoritesRow((MutableState) this.state, (SnapshotStateMap) this.cache, this.scrollOffset, (FocusRequester) this.scope, (Function2) this.items, this.index, (MutableState) this.listState, populateFavoritesRow);
            default:
                // Reached for any selector other than 0 or 1, so only the selector-2 constructor
                // should be used with it.
                LazyListScope addSubsectionRowItems = (LazyListScope) obj;
                return SubsectionsScreenKt.addSubsectionRowItems((List) this.items, this.cache, this.scrollOffset, (CoroutineScope) this.scope, (LazyListState) this.state, (Function1) this.listState, this.index, addSubsectionRowItems);
        }
    }
}
