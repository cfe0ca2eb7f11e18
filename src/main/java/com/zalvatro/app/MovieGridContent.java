/*
 * Stores the sixteen arguments for recomposing one category row and acts as a two-argument
 * function of a Composer and an Integer. invoke() forwards the captured values plus both
 * arguments, in a fixed order, to the movie or series row function chosen by kind. Only the
 * Composer and the Integer vary between calls; everything else is fixed when the object is built.
 */
package com.zalvatro.app;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.focus.FocusRequester;

import com.zalvatro.v6.network.MovieCategory;
import com.zalvatro.v6.network.MovieItem;

import java.util.Map;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class MovieGridContent implements Function2 {
    // Selects which lambda body invoke() runs.
    public final int kind;
    public final String title;
    public final MovieCategory category;
    public final int position;
    public final boolean enabled;
    public final FocusRequester focusRequester;
    /**
     * A color packed into a long, forwarded unchanged.
     */
    public final long color;
    public final Map firstMap;
    public final Map secondMap;
    public final Map thirdMap;
    public final MovieItem movie;
    public final Function2 onItemEvent;
    public final Function1 onItemSelected;
    public final Function0 firstAction;
    public final Function0 secondAction;
    /**
     * changed and defaults are forwarded verbatim in the last captured positions, ahead of the
     * Composer and the per-call Integer.
     */
    public final int changed;
    public final int defaults;

    /**
     * invoke() relies on this positional order. The three Map parameters share one type, so
     * swapping them compiles but passes the wrong maps.
     */
    public MovieGridContent(String title, MovieCategory category, int position, boolean enabled, FocusRequester focusRequester, long color, Map firstMap, Map secondMap, Map thirdMap, MovieItem movie, Function2 onItemEvent, Function1 onItemSelected, Function0 firstAction, Function0 secondAction, int changed, int defaults, int kind) {
        this.kind = kind;
        this.title = title;
        this.category = category;
        this.position = position;
        this.enabled = enabled;
        this.focusRequester = focusRequester;
        this.color = color;
        this.firstMap = firstMap;
        this.secondMap = secondMap;
        this.thirdMap = thirdMap;
        this.movie = movie;
        this.onItemEvent = onItemEvent;
        this.onItemSelected = onItemSelected;
        this.firstAction = firstAction;
        this.secondAction = secondAction;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Casts once before the switch so both branches share it. A non-Composer first argument
        // throws here whatever the kind.
        Composer composer = (Composer) obj;
        switch (this.kind) {
            case 0:
                {
                    // Unboxing throws NullPointerException if the second argument is null.
                    int intValue = (Integer) obj2;
                    return MoviesScreenKt.recomposeMovieCategoryRow(this.title, this.category, this.position, this.enabled, this.focusRequester, this.color, this.firstMap, this.secondMap, this.thirdMap, this.movie, this.onItemEvent, this.onItemSelected, this.firstAction, this.secondAction, this.changed, this.defaults, composer, intValue);
                }
            // Any kind other than 0 recomposes the series row with the same arguments.
            default:
                {
                    int intValue = (Integer) obj2;
                    return SeriesScreenKt.recomposeSeriesCategoryRow(this.title, this.category, this.position, this.enabled, this.focusRequester, this.color, this.firstMap, this.secondMap, this.thirdMap, this.movie, this.onItemEvent, this.onItemSelected, this.firstAction, this.secondAction, this.changed, this.defaults, composer, intValue);
                }
        }
    }
}
