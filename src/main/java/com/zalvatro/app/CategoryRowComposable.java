/*
 * Captures one category row's label, selection flag, two callbacks and its row and section
 * indices. On each call with a Composer and an Integer mask, it forwards them to the movies or
 * series entry function that kind picks. Every field is final and set in the constructor, so a row
 * whose selection or label changes needs a new instance.
 */
package com.zalvatro.app;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class CategoryRowComposable implements Function2 {
    public final Function1 onSelect;

    public final boolean isSelected;

    public final Function0 onLongPress;

    public final String label;

    // 0 recomposes the movies entry, anything else the series entry.
    public final int kind;

    public final int rowIndex;

    public final int sectionIndex;

    @Override
        public final Object invoke(Object composer, Object changed) {
            // The Composer argument is cast without a check, so any other object throws
            // ClassCastException before the entry runs.
            switch (this.kind) {
                case 0:
                    return MoviesScreenKt.movieCategoryEntry(this.label, this.isSelected, this.onSelect, this.onLongPress, this.rowIndex, this.sectionIndex, (Composer) composer, ((Integer) changed).intValue());
                default:
                    return SeriesScreenKt.seriesCategoryEntry(this.label, this.isSelected, this.onSelect, this.onLongPress, this.rowIndex, this.sectionIndex, (Composer) composer, ((Integer) changed).intValue());
            }
        }

    public CategoryRowComposable(String label, boolean isSelected, Function1 onSelect, Function0 onLongPress, int rowIndex, int sectionIndex, int kind) {
        this.kind = kind;
        this.label = label;
        this.isSelected = isSelected;
        this.onSelect = onSelect;
        this.onLongPress = onLongPress;
        this.rowIndex = rowIndex;
        this.sectionIndex = sectionIndex;
    }
}
