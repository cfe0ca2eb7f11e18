/*
 * Holds the arguments of one category section and, each time Compose calls it with a Composer and
 * an Integer changed mask, passes them all to the movies or series section function that kind
 * selects. The constructor sets every field once, so an instance always recomposes the same
 * section with the same title, category, offset, maps and callback. Only the Composer and the mask
 * change from call to call.
 */
package com.zalvatro.app;

import androidx.compose.runtime.Composer;

import com.zalvatro.v6.network.MovieCategory;

import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class CategoryGridLambda implements Function2 {
    public final MovieCategory category;

    public final Map itemsMap;

    // 0 recomposes the movies section, anything else the series section.
    public final int kind;

    public final int flags;

    public final Function1 onSelect;

    public final long scrollOffset;

    public final Map favoritesMap;

    public final Map progressMap;

    public final String title;

    @Override
        public final Object invoke(Object composer, Object changed) {
            // Only kind 0 reaches the movies branch, and any other value, such as 1 or -3, goes to
            // the series branch. The second argument is cast to Integer and unboxed, so passing
            // anything else throws before either section runs.
            switch (this.kind) {
                case 0:
                    return MoviesScreenKt.movieCategorySection(this.title, this.category, this.scrollOffset, this.itemsMap, this.favoritesMap, this.progressMap, this.onSelect, this.flags, (Composer) composer, ((Integer) changed).intValue());
                default:
                    return SeriesScreenKt.seriesCategorySection(this.title, this.category, this.scrollOffset, this.itemsMap, this.favoritesMap, this.progressMap, this.onSelect, this.flags, (Composer) composer, ((Integer) changed).intValue());
            }
        }

    public CategoryGridLambda(String title, MovieCategory category, long scrollOffset, Map itemsMap, Map favoritesMap, Map progressMap, Function1 onSelect, int flags, int kind) {
        this.kind = kind;
        this.title = title;
        this.category = category;
        this.scrollOffset = scrollOffset;
        this.itemsMap = itemsMap;
        this.favoritesMap = favoritesMap;
        this.progressMap = progressMap;
        this.onSelect = onSelect;
        this.flags = flags;
    }
}
