/*
 * Wraps a no-argument callback and hands it to one of sixteen per-screen helper functions. Each
 * helper receives the wrapped callback, and its return value becomes this action's result. The
 * kind set at construction picks the helper, and invoke never calls the callback directly.
 */
package com.zalvatro.app;

import kotlin.jvm.functions.Function0;

public final class NavigationAction implements Function0 {
    /**
     * Stored as given and passed to whichever helper kind selects, so a null here reaches that
     * helper unchanged.
     */
    public final Function0 onAction;

    // Selects which screen's callback wrapper this instance calls.
    public final int kind;

    @Override
        public final Object invoke() {
            // Kinds 0 to 14 each select a different helper. Kind 15 and every other value,
            // including negatives, fall through to the subsections back helper.
            switch (this.kind) {
                case 0:
                    return BuscarScreenKt.invokeClick(this.onAction);
                case 1:
                    return CuentaScreenKt.invokeCallback(this.onAction);
                case 2:
                    return DownloadsManagerScreenKt.invokeCallback(this.onAction);
                case 3:
                    return FavoritosScreenKt.invokeOnBack(this.onAction);
                case 4:
                    return FavoritosScreenKt.invokeOnClickAction(this.onAction);
                case 5:
                    return MensajesScreenKt.invokeOnBack(this.onAction);
                case 6:
                    return MovieDetallesScreenKt.invokeOnClick(this.onAction);
                case 7:
                    return MovieDetallesScreenKt.invokeOnBack(this.onAction);
                case 8:
                    return MoviesScreenKt.invokeOnBack(this.onAction);
                case 9:
                    return MoviesScreenKt.invokeAction(this.onAction);
                case 10:
                    return OfflineListScreenKt.invokeOnBack(this.onAction);
                case 11:
                    return SerieDetallesScreenKt.runDismissAction(this.onAction);
                case 12:
                    return SerieDetallesScreenKt.runAction(this.onAction);
                case 13:
                    return SeriesScreenKt.invokeOnBack(this.onAction);
                case 14:
                    return SeriesScreenKt.invokeAction(this.onAction);
                default:
                    return SubsectionsScreenKt.invokeBack(this.onAction);
            }
        }

    public NavigationAction(Function0 onAction, int kind) {
        this.kind = kind;
        this.onAction = onAction;
    }
}
