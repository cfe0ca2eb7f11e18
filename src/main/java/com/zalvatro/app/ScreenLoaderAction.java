/*
 * Two unrelated actions share generic fields. The context-and-movie constructor sets kind 0 for
 * the movie download click, and the scope-and-message constructor sets kind 1 for the main
 * activity message click. invoke() casts target, payload and extra back to the types its branch
 * expects.
 */
package com.zalvatro.app;

import android.content.Context;

import androidx.compose.runtime.MutableState;

import com.zalvatro.v6.network.MessageItem;
import com.zalvatro.v6.network.MovieItem;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CoroutineScope;

public final class ScreenLoaderAction implements Function0 {
    // Selects which lambda body invoke() runs.
    public final int kind;
    /**
     * Holds a Context for kind 0 or a CoroutineScope for kind 1. payload is a MovieItem or a
     * String, and extra is a MutableState or a MessageItem.
     */
    public final Object target;
    public final Object payload;
    public final MutableState firstState;
    public final MutableState secondState;
    public final Object extra;

    public ScreenLoaderAction(Context context, MovieItem movieItem, MutableState firstState, MutableState secondState, MutableState thirdState) {
        this.kind = 0;
        this.target = context;
        this.payload = movieItem;
        this.firstState = firstState;
        this.secondState = secondState;
        this.extra = thirdState;
    }

    /**
     * The text goes into payload and the MessageItem into extra. The last parameter lands in
     * secondState, matching the argument order onMessageClick receives.
     */
    public ScreenLoaderAction(CoroutineScope coroutineScope, MutableState firstState, String text, MessageItem messageItem, MutableState secondState) {
        this.kind = 1;
        this.target = coroutineScope;
        this.firstState = firstState;
        this.payload = text;
        this.extra = messageItem;
        this.secondState = secondState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Both constructors fix kind, so only 0 and 1 occur. Any value other than 0 would be
        // treated as the message click.
        switch (this.kind) {
            case 0:
                return MovieDetallesScreenKt.onDownloadClick((Context) this.target, (MovieItem) this.payload, this.firstState, this.secondState, (MutableState) this.extra);
            default:
                return MainActivityKt.onMessageClick((CoroutineScope) this.target, this.firstState, (String) this.payload, (MessageItem) this.extra, this.secondState);
        }
    }
}
