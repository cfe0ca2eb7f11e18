/*
 * Holds the inputs of one composable body as a Function2 that takes a Composer and an Integer. The
 * constructor used fixes both kind and the type of item: a String title gives kind 0 and goes to
 * showSeasonItem, while a SubsectionItem gives kind 1 and goes to recomposeSubsectionCard. Each
 * call gets the item, selection and focus flags, colour, modifier, click action and the two flag
 * ints, then the composer and int from the call.
 */
package com.zalvatro.app;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.zalvatro.v6.network.SubsectionItem;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class SeriesDetailsComposable implements Function2 {
    public final long color;
    public final boolean selected;
    public final boolean focused;
    public final Modifier modifier;
    public final Function0 onClick;
    public final int changedFlags;
    public final int defaultFlags;
    public final Object item;
    // 0 = season item of the series details screen, otherwise a subsection card
    public final int kind;

    /**
     * This constructor takes selected before color, and the other one takes them in the reverse
     * order. The assignments still put each value in the same field.
     */
    public SeriesDetailsComposable(String title, boolean selected, long color, boolean focused, Modifier modifier, Function0 onClick, int changedFlags, int defaultFlags) {
        this.kind = 0;
        this.item = title;
        this.selected = selected;
        this.color = color;
        this.focused = focused;
        this.modifier = modifier;
        this.onClick = onClick;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    public SeriesDetailsComposable(SubsectionItem subsectionItem, long color, boolean selected, boolean focused, Modifier modifier, Function0 onClick, int changedFlags, int defaultFlags) {
        this.kind = 1;
        this.item = subsectionItem;
        this.color = color;
        this.selected = selected;
        this.focused = focused;
        this.modifier = modifier;
        this.onClick = onClick;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        switch (kind) {
            case 0: {
                String title = (String) item;
                Composer composer = (Composer) p0;
                int intValue = (Integer) p1;
                // showSeasonItem takes selected before color, while recomposeSubsectionCard in the
                // other branch takes color before selected. Each call must keep its own order.
                return SerieDetallesScreenKt.showSeasonItem(title, selected, color, focused, modifier, onClick, changedFlags, defaultFlags, composer, intValue);
            }
            default: {
                SubsectionItem subsectionItem = (SubsectionItem) item;
                Composer composer = (Composer) p0;
                int intValue = (Integer) p1;
                return SubsectionsScreenKt.recomposeSubsectionCard(subsectionItem, color, selected, focused, modifier, onClick, changedFlags, defaultFlags, composer, intValue);
            }
        }
    }
}
