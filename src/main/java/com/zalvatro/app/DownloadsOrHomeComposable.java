/*
 * Holds the inputs of one composable body, an item, a colour, a click action and flags, as a
 * Function2 that takes a Composer and an Integer. Kind 0 sends a WorkInfo to
 * recomposeQueueItemCard, and any other kind sends a String code to invokeNumPadKey. In both cases
 * the stored values go first, then the composer and the int from the call.
 */
package com.zalvatro.app;

import androidx.compose.runtime.Composer;
import androidx.work.WorkInfo;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class DownloadsOrHomeComposable implements Function2 {
    public final long color;
    public final Function0 onClick;
    public final int changedFlags;
    public final Object item;
    // 0 = download queue card, otherwise a home screen num pad key
    public final int kind;

    public DownloadsOrHomeComposable(Object item, long color, Function0 onClick, int changedFlags, int kind) {
        this.kind = kind;
        this.item = item;
        this.color = color;
        this.onClick = onClick;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        switch (kind) {
            case 0: {
                WorkInfo workInfo = (WorkInfo) item;
                Composer composer = (Composer) p0;
                // Unboxing means a null second argument throws NullPointerException, and an item
                // whose type does not fit the kind fails the cast above.
                int intValue = (Integer) p1;
                return DownloadsManagerScreenKt.recomposeQueueItemCard(workInfo, color, onClick, changedFlags, composer, intValue);
            }
            default: {
                String code = (String) item;
                Composer composer = (Composer) p0;
                int intValue = (Integer) p1;
                return HomeScreenKt.invokeNumPadKey(code, color, onClick, changedFlags, composer, intValue);
            }
        }
    }
}
