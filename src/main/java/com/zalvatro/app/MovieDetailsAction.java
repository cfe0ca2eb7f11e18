/*
 * Captures a two-argument callback and a MovieItem. On invoke(), it passes both to the online or
 * offline play handler of the movie detail screen.
 */
package com.zalvatro.app;

import com.zalvatro.v6.network.MovieItem;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class MovieDetailsAction implements Function0 {
    // Selects which lambda body invoke() runs.
    public final int kind;
    public final Function2 callback;
    public final MovieItem movie;

    public MovieDetailsAction(Function2 callback, MovieItem movie, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.movie = movie;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Kinds 0 and 2 both reach onPlayOnlineClick. Kind 1 and every value other than 0 and 2,
        // for example 3 or 5, reach onPlayOfflineClick.
        switch (this.kind) {
            case 0:
                return MovieDetallesScreenKt.onPlayOnlineClick(this.callback, this.movie);
            case 1:
                return MovieDetallesScreenKt.onPlayOfflineClick(this.callback, this.movie);
            case 2:
                return MovieDetallesScreenKt.onPlayOnlineClick(this.callback, this.movie);
            default:
                return MovieDetallesScreenKt.onPlayOfflineClick(this.callback, this.movie);
        }
    }
}
