/*
 * Binds a Function1 callback to one OfflineEpisodeUI so it can run without arguments. Selector 0
 * passes both to DownloadsManagerScreenKt.invokePlayCallback, and any other value passes them to
 * invokeDeleteCallback.
 */
package com.zalvatro.app;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class SeasonGroupAction implements Function0 {
    public final int selector;
    public final Function1 function;
    public final OfflineEpisodeUI episode;

    /**
     * The same callback object can serve either role, and only the selector decides which helper
     * receives it.
     */
    public SeasonGroupAction(Function1 function1, OfflineEpisodeUI offlineEpisodeUI, int i) {
        this.selector = i;
        this.function = function1;
        this.episode = offlineEpisodeUI;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                return DownloadsManagerScreenKt.invokePlayCallback(this.function, this.episode);
            default:
                return DownloadsManagerScreenKt.invokeDeleteCallback(this.function, this.episode);
        }
    }
}
