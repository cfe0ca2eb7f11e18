/*
 * Combines a context object, an item and a state holder for one of three one-argument callbacks.
 * Selector 0 passes a chosen SubsectionItem to MainActivityKt.onSubsectionSelected. Selector 1 and
 * any other value run inside a DisposableEffectScope with a Context. The first watches a movie's
 * download status, and the second registers an episode effect keyed by a String.
 */
package com.zalvatro.app;

import android.content.Context;

import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.MutableState;

import com.zalvatro.v6.network.MovieItem;
import com.zalvatro.v6.network.SectionItem;
import com.zalvatro.v6.network.SubsectionItem;

import kotlin.jvm.functions.Function1;

public final class ScreenItemClickHandler implements Function1 {
    public final int selector;
    public final Object context;
    public final Object item;
    public final MutableState state;

    /**
     * The item's type must match the selector: a MovieItem for 1, and a String for any value but 0
     * and 1.
     */
    public ScreenItemClickHandler(Context context, Object item, MutableState state, int i) {
        this.selector = i;
        this.context = context;
        this.item = item;
        this.state = state;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.selector) {
            case 0:
                SubsectionItem it = (SubsectionItem) obj;
                return MainActivityKt.onSubsectionSelected((SectionItem) this.context, this.state, (MutableState) this.item, it);
            case 1:
                return MovieDetallesScreenKt.observeDownloadStatus((Context) this.context, (MovieItem) this.item, this.state, (DisposableEffectScope) obj);
            default:
                return SerieDetallesScreenKt.registerEpisodeEffect((Context) this.context, (String) this.item, this.state, (DisposableEffectScope) obj);
        }
    }

    /**
     * Fixes selector 0. The SectionItem goes into the context field and the second state into
     * item, which branch 0 casts back to MutableState.
     */
    public ScreenItemClickHandler(SectionItem sectionItem, MutableState mutableState, MutableState mutableState2) {
        this.selector = 0;
        this.context = sectionItem;
        this.state = mutableState;
        this.item = mutableState2;
    }
}
