package com.zalvatro.app;

import android.content.Context;

import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateList;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineScope;

/**
 * The two constructors fill the same fields with different types; each fixes its selector so
 * invoke casts them back correctly.
 */
public final class EventsScopeEffect implements Function1 {
    public final int selector;
    public final Object items;
    public final Object listState;
    public final boolean flag;
    public final Object onSelect;
    public final Object scope;
    public final MutableIntState selectedItems;
    public final Object selection;
    public final Object context;

    /**
     * Selector 0: fields hold the lists, callback, scope and context for the events effect.
     */
    public EventsScopeEffect(List items, SnapshotStateList list, boolean flag, Function1 onSelect, CoroutineScope coroutineScope, MutableIntState scrollStateGuide, SnapshotStateList selectionState, Context context) {
        this.selector = 0;
        this.items = items;
        this.listState = list;
        this.flag = flag;
        this.onSelect = onSelect;
        this.scope = coroutineScope;
        this.selectedItems = scrollStateGuide;
        this.selection = selectionState;
        this.context = context;
    }

    /**
     * Selector 1: items holds a Function0, selection a MutableIntState, and onSelect, scope and
     * context hold MutableStates.
     */
    public EventsScopeEffect(boolean flag, Function0 function0, MutableState mutableState, MutableIntState mutableIntState, MutableIntState mutableIntState2, MutableState mutableState2, MutableState mutableState3, MutableState mutableState4) {
        this.selector = 1;
        this.flag = flag;
        this.items = function0;
        this.listState = mutableState;
        this.selectedItems = mutableIntState;
        this.selection = mutableIntState2;
        this.onSelect = mutableState2;
        this.scope = mutableState3;
        this.context = mutableState4;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.selector) {
            case 0:
                DisposableEffectScope registerEventsEffect = (DisposableEffectScope) obj;
                // Every field must keep its first-constructor type or these casts fail.
                return EventosScreenKt.observeEventosEffect((List) this.items, (SnapshotStateList) this.listState, this.flag, (Function1) this.onSelect, (CoroutineScope) this.scope, this.selectedItems, (SnapshotStateList) this.selection, (Context) this.context, registerEventsEffect);
            default:
                // The argument must be a non-null Integer; null throws on unboxing.
                int itemsCount = ((Integer) obj).intValue();
                // The local names follow the callee's parameters; the field names do not describe
                // these values.
                boolean isMenuMode = this.flag;
                Function0 menuButtonFocusRequester = (Function0) this.items;
                MutableState lastFullKeyTime = (MutableState) this.listState;
                MutableIntState lastFullKeyCode = this.selectedItems;
                MutableIntState keyTimeout = (MutableIntState) this.selection;
                MutableState showControlsState = (MutableState) this.onSelect;
                MutableState hideControlsJobState = (MutableState) this.scope;
                MutableState lastContentFocusTimeState = (MutableState) this.context;
                return EventosScreenKt.handleEventosClick(isMenuMode, menuButtonFocusRequester, lastFullKeyTime, lastFullKeyCode, keyTimeout, showControlsState, hideControlsJobState, lastContentFocusTimeState, itemsCount);
        }
    }
}
