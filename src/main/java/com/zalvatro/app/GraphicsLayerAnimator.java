/*
 * Wraps a single Compose State in a one-argument callback whose effect depends on kind. Kind 9
 * treats the argument as an Android Context and calls a view factory. Every other kind passes the
 * argument on as a GraphicsLayerScope to a screen's layer function. The instance holds no other
 * data, so every call sees whatever value the State holds at that moment.
 */
package com.zalvatro.app;

import android.content.Context;

import androidx.compose.runtime.State;
import androidx.compose.ui.graphics.GraphicsLayerScope;

import kotlin.jvm.functions.Function1;

public final class GraphicsLayerAnimator implements Function1 {
    // Selects which screen's layer function this instance calls.
    public final int kind;

    /**
     * Passed unchanged as the first argument to every branch and never read here.
     */
    public final State animationState;

    @Override
        public final Object invoke(Object scope) {
            // Kind 9 is the only branch whose argument is not a GraphicsLayerScope. An instance
            // with that kind used as a graphics layer block would throw ClassCastException on its
            // first call.
            switch (this.kind) {
                case 0:
                    return ActivationScreenKt.applyLogoScale(this.animationState, (GraphicsLayerScope) scope);
                case 1:
                    return ActivationScreenKt.applyPulseScale(this.animationState, (GraphicsLayerScope) scope);
                case 2:
                    return BuscarScreenKt.updateScaleOnFocus(this.animationState, (GraphicsLayerScope) scope);
                case 3:
                    return CuentaScreenKt.applyLogoScale(this.animationState, (GraphicsLayerScope) scope);
                case 4:
                    return EventosScreenKt.applyCardGraphicsLayer(this.animationState, (GraphicsLayerScope) scope);
                case 5:
                    return FavoritosScreenKt.applyPosterScale(this.animationState, (GraphicsLayerScope) scope);
                case 6:
                    return HomeScreenKt.scaleLogoLayer(this.animationState, (GraphicsLayerScope) scope);
                case 7:
                    return HomeScreenKt.scaleLogoLayerAlt(this.animationState, (GraphicsLayerScope) scope);
                case 8:
                    return LiveTvScreenKt.applyLiveTvScale(this.animationState, (GraphicsLayerScope) scope);
                case 9:
                    // The Context argument goes to a function that returns a view. The result of
                    // invoke is therefore whatever that factory builds, not a layer update.
                    return LiveTvScreenKt.createLiveTvView(this.animationState, (Context) scope);
                case 10:
                    return MovieDetallesScreenKt.applyTranslationX(this.animationState, (GraphicsLayerScope) scope);
                case 11:
                    return MoviesScreenKt.applyMovieScale(this.animationState, (GraphicsLayerScope) scope);
                case 12:
                    return OfflineHomeScreenKt.scaleLogoLayer(this.animationState, (GraphicsLayerScope) scope);
                case 13:
                    return OfflineHomeScreenKt.scaleLogoLayerAlt(this.animationState, (GraphicsLayerScope) scope);
                case 14:
                    return SerieDetallesScreenKt.continueWatchingButtonLayer(this.animationState, (GraphicsLayerScope) scope);
                case 15:
                    return SerieDetallesScreenKt.detailMenuButtonLayer(this.animationState, (GraphicsLayerScope) scope);
                case 16:
                    return SerieDetallesScreenKt.episodeItemLayer(this.animationState, (GraphicsLayerScope) scope);
                // Every value above 16 and every negative kind lands here and calls the series
                // scale function.
                default:
                    return SeriesScreenKt.applySeriesScale(this.animationState, (GraphicsLayerScope) scope);
            }
        }

    public GraphicsLayerAnimator(State animationState, int kind) {
        this.kind = kind;
        this.animationState = animationState;
    }
}
