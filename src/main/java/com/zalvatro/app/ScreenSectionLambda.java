/*
 * Recomposes either a favorites screen entry or a live TV split layout, with the two sharing the
 * untyped payload, onClick and onLoad fields. Each constructor fixes kind and accepts only the
 * types its branch casts to. Kind 0 takes a String title with a two-argument click callback and a
 * no-argument load callback. Kind 1 takes a LiveTvSplitLayout with two one-argument callbacks.
 */
package com.zalvatro.app;

import androidx.compose.runtime.Composer;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ScreenSectionLambda implements Function2 {
    public final Function onClick;

    public final Object payload;

    // 0 recomposes the favorites screen, anything else the live TV split layout.
    public final int kind;

    public final int flags;

    public final Function onLoad;

    public final int modifierFlags;

    @Override
        public final Object invoke(Object composer, Object changed) {
            switch (this.kind) {
                case 0:
                    return FavoritosScreenKt.favoritosScreenEntry((String) this.payload, (Function2) this.onClick, (Function0) this.onLoad, this.flags, this.modifierFlags, (Composer) composer, ((Integer) changed).intValue());
                default:
                    // Here flags comes before the callbacks, while in the favorites call it comes
                    // after them. Only the argument order differs, and both calls read the same
                    // fields.
                    return LiveTvScreenKt.liveTvSplitContent((LiveTvSplitLayout) this.payload, this.flags, (Function1) this.onClick, (Function1) this.onLoad, this.modifierFlags, (Composer) composer, ((Integer) changed).intValue());
            }
        }

    public ScreenSectionLambda(LiveTvSplitLayout layout, int flags, Function1 onClick, Function1 onLoad, int modifierFlags) {
        this.kind = 1;
        this.payload = layout;
        this.flags = flags;
        this.onClick = onClick;
        this.onLoad = onLoad;
        this.modifierFlags = modifierFlags;
    }

    public ScreenSectionLambda(String title, Function2 onClick, Function0 onLoad, int flags, int modifierFlags) {
        this.kind = 0;
        this.payload = title;
        this.onClick = onClick;
        this.onLoad = onLoad;
        this.flags = flags;
        this.modifierFlags = modifierFlags;
    }
}
