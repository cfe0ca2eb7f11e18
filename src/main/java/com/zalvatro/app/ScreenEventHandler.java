/*
 * Routes one argument to one of five screen callbacks, each paired with one captured target whose
 * type depends on the selector. 0 plays a downloaded episode through a Function1, and 1 hides the
 * software keyboard on a keyboard action. 2 registers an effect for a List, and 3 reacts to an
 * event card's focus through a Function0. Any other value sets focus properties with a
 * FocusRequester.
 */
package com.zalvatro.app;

import androidx.compose.foundation.text.KeyboardActionScope;
import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.ui.focus.FocusProperties;
import androidx.compose.ui.focus.FocusRequester;
import androidx.compose.ui.focus.FocusState;
import androidx.compose.ui.platform.SoftwareKeyboardController;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ScreenEventHandler implements Function1 {
    public final int selector;
    public final Object target;

    /**
     * target is kept as an Object, and each branch casts it, so its type must fit the selector.
     */
    public ScreenEventHandler(Object target, int i) {
        this.selector = i;
        this.target = target;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.selector) {
            case 0:
                OfflineEpisodeUI downloadedEpisode = (OfflineEpisodeUI) obj;
                return DownloadsManagerScreenKt.playEpisode((Function1) this.target, downloadedEpisode);
            case 1:
                return BuscarScreenKt.hideKeyboardOnAction((SoftwareKeyboardController) this.target, (KeyboardActionScope) obj);
            case 2:
                return EventosScreenKt.registerEventsEffect((List) this.target, (DisposableEffectScope) obj);
            case 3:
                return EventosScreenKt.onEventCardFocus((Function0) this.target, (FocusState) obj);
            default:
                return SerieDetallesScreenKt.configureFocusProperties((FocusRequester) this.target, (FocusProperties) obj);
        }
    }
}
