/*
 * Captures a MovieItem, a color, an enabled flag, a Modifier and a click callback. It acts as a
 * two-argument function of a Composer and an Integer that recomposes a movie card or a series
 * card.
 */
package com.zalvatro.app;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.zalvatro.v6.network.MovieItem;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class MovieItemComposable implements Function2 {
    // Selects which lambda body invoke() runs.
    public final int kind;
    public final MovieItem movie;
    public final long color;
    public final boolean enabled;
    public final Modifier modifier;
    public final Function0 onClick;
    /**
     * changed and defaults are captured once and forwarded unchanged. Only the Composer and
     * Integer from invoke() differ per call.
     */
    public final int changed;
    public final int defaults;

    /**
     * invoke() passes these values on by position, so the order here must match the card
     * functions' parameter order.
     */
    public MovieItemComposable(MovieItem movie, long color, boolean enabled, Modifier modifier, Function0 onClick, int changed, int defaults, int kind) {
        this.kind = kind;
        this.movie = movie;
        this.color = color;
        this.enabled = enabled;
        this.modifier = modifier;
        this.onClick = onClick;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Kind 0 draws the movie card, and any other value the series card. Each branch casts its
        // own copies of the arguments, and a null second argument throws NullPointerException when
        // unboxed.
        switch (this.kind) {
            case 0:
                Composer composer = (Composer) obj;
                int intValue = (Integer) obj2;
                return MoviesScreenKt.recomposeMovieCard(this.movie, this.color, this.enabled, this.modifier, this.onClick, this.changed, this.defaults, composer, intValue);
            default:
                Composer composer2 = (Composer) obj;
                int intValue2 = (Integer) obj2;
                return SeriesScreenKt.recomposeSeriesCard(this.movie, this.color, this.enabled, this.modifier, this.onClick, this.changed, this.defaults, composer2, intValue2);
        }
    }
}
