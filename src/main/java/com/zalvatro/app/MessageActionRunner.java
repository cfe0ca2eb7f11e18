/*
 * Captures a coroutine scope, a string, a MessageItem and a state holder for a later no-argument
 * call. invoke hands the four captured values to MainActivityKt.deleteMessage, and the result of
 * that call is returned as is.
 */
package com.zalvatro.app;

import androidx.compose.runtime.MutableState;

import com.zalvatro.v6.network.MessageItem;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CoroutineScope;

public final class MessageActionRunner implements Function0 {
    public final int selector;
    public final CoroutineScope scope;
    public final String text;
    public final MessageItem item;
    public final MutableState state;

    /**
     * The selector is stored but does not change the call. The other values are passed on in
     * constructor order.
     */
    public MessageActionRunner(CoroutineScope coroutineScope, String str, MessageItem message, MutableState mutableState, int i) {
        this.selector = i;
        this.scope = coroutineScope;
        this.text = str;
        this.item = message;
        this.state = mutableState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                return MainActivityKt.deleteMessage(this.scope, this.text, this.item, this.state);
            // The screen's delete action and MainActivity's are one function, so every selector
            // deletes the message.
            default:
                return MainActivityKt.deleteMessage(this.scope, this.text, this.item, this.state);
        }
    }
}
