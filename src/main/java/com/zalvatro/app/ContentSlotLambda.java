/*
 * Serves two different screens through one pair of untyped fields. For the activation screen,
 * invoke casts subject to a String and onAction to a one-argument callback. For a message row, it
 * casts them to a MessageItem and a no-argument callback. The caller must give each kind the
 * matching field types, or the casts in invoke throw ClassCastException.
 */
package com.zalvatro.app;

import androidx.compose.runtime.Composer;

import com.zalvatro.v6.network.MessageItem;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ContentSlotLambda implements Function2 {
    public final Object subject;

    // 0 recomposes the activation screen, anything else a message row.
    public final int kind;

    public final int flags;

    public final Function onAction;

    @Override
        public final Object invoke(Object composer, Object changed) {
            switch (this.kind) {
                case 0:
                    return ActivationScreenKt.invokeActivationScreen((String) this.subject, (Function1) this.onAction, this.flags, (Composer) composer, ((Integer) changed).intValue());
                default:
                    return MensajesScreenKt.invokeMessageRowItem((MessageItem) this.subject, (Function0) this.onAction, this.flags, (Composer) composer, ((Integer) changed).intValue());
            }
        }

    public ContentSlotLambda(Object subject, Function onAction, int flags, int kind) {
        this.kind = kind;
        this.subject = subject;
        this.onAction = onAction;
        this.flags = flags;
    }
}
