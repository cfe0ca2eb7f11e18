/*
 * Holds captured values for one of two EventosScreenKt callbacks behind a single Function1.
 * Selector 0 builds a disposable effect: invoke gives observeEventosEffect the lists, flag, select
 * callback, coroutine scope, int state and Context, plus the DisposableEffectScope argument.
 * Selector 1 keeps a Function0 and several state holders in the same Object fields and gives them,
 * with the unboxed int argument, to handleEventosClick. Each branch casts the fields back to the
 * types its own constructor stored, so a field's type depends on the selector.
 */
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
     * Fields are filled in the order in which observeEventosEffect later takes them.
     */
    public EventsScopeEffect(List items, SnapshotStateList list, boolean flag, Function1 onSelect, CoroutineScope coroutineScope, MutableIntState activeSlot, SnapshotStateList selectionState, Context context) {
        this.selector = 0;
        this.items = items;
        this.listState = list;
        this.flag = flag;
        this.onSelect = onSelect;
        this.scope = coroutineScope;
        this.selectedItems = activeSlot;
        this.selection = selectionState;
        this.context = context;
    }

    /**
     * This overload keeps its values in fields named for the other overload. items holds the
     * Function0, listState the last-interaction state, selection the multi-screen mode, onSelect
     * the presenting state, scope the side-menu state and context the small-tab state.
     */
    public EventsScopeEffect(boolean flag, Function0 openBottomMenuAndFocus, MutableState lastInteractionTime, MutableIntState activeSlot, MutableIntState multiScreenMode, MutableState isPresenting, MutableState showSideMenu, MutableState showSmallTab) {
        this.selector = 1;
        this.flag = flag;
        this.items = openBottomMenuAndFocus;
        this.listState = lastInteractionTime;
        this.selectedItems = activeSlot;
        this.selection = multiScreenMode;
        this.onSelect = isPresenting;
        this.scope = showSideMenu;
        this.context = showSmallTab;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.selector) {
            case 0:
                // obj must be a DisposableEffectScope on this path, or the cast throws
                // ClassCastException.
                return EventosScreenKt.observeEventosEffect((List) this.items, (SnapshotStateList) this.listState, this.flag, (Function1) this.onSelect, (CoroutineScope) this.scope, this.selectedItems, (SnapshotStateList) this.selection, (Context) this.context, (DisposableEffectScope) obj);
            default:
                // The argument must be a non-null Integer; null throws on unboxing. The field names
                // do not describe these values.
                return EventosScreenKt.handleEventosClick(this.flag, (Function0) this.items, (MutableState) this.listState, this.selectedItems, (MutableIntState) this.selection, (MutableState) this.onSelect, (MutableState) this.scope, (MutableState) this.context, ((Integer) obj).intValue());
        }
    }
}
