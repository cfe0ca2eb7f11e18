package com.zalvatro.app;

import androidx.compose.runtime.Composer;

import com.zalvatro.v6.network.CheckLinkResponse;
import com.zalvatro.v6.network.SectionItem;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Two-argument composable renderer for whole screens; first and second are typed by mode, while
 * onBack and flags are shared by every case.
 */
public final class ComposableSectionRenderer implements Function2 {
    // selects which callback body invoke() runs
    public final int mode;
    public final Object first;
    public final Object second;
    public final Function0 onBack;
    public final int flags;

    /**
     * General constructor used for mode 0 and the default; modes 1 and 2 have their own
     * constructors.
     */
    public ComposableSectionRenderer(Object first, Object second, Function0 onBack, int flags, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.onBack = onBack;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // p1 is the Composer and p2 the boxed changed bits in every case; a null p2 throws when
        // unboxed.
        switch (this.mode) {
            case 0:
                // Mode 0 expects a CheckLinkResponse in first and the device id in second.
                CheckLinkResponse checkResult = (CheckLinkResponse) this.first;
                String deviceId = (String) this.second;
                Composer composer = (Composer) p1;
                int changed = ((Integer) p2).intValue();
                return CuentaScreenKt.drawCuentaScreen(checkResult, deviceId, onBack, flags, composer, changed);
            case 1:
                Function1 onPlayMovie = (Function1) this.first;
                Function1 onPlayEpisode = (Function1) this.second;
                Composer composer2 = (Composer) p1;
                int changed2 = ((Integer) p2).intValue();
                // In mode 1 onBack is passed first, ahead of onPlayMovie and onPlayEpisode.
                return DownloadsManagerScreenKt.recomposeDownloadsManagerScreen(this.onBack, onPlayMovie, onPlayEpisode, flags, composer2, changed2);
            case 2:
                // Mode 2 stores the device id in second and the list in first, the reverse of most
                // other modes.
                List messages = (List) this.first;
                Composer composer3 = (Composer) p1;
                int changed3 = ((Integer) p2).intValue();
                return MensajesScreenKt.invokeMensajesScreen((String) this.second, messages, onBack, flags, composer3, changed3);
            default:
                // The default covers mode 3 or any other value and expects a SectionItem and a
                // Function1.
                SectionItem section = (SectionItem) this.first;
                Function1 onSubsectionClick = (Function1) this.second;
                Composer composer4 = (Composer) p1;
                int changed4 = ((Integer) p2).intValue();
                return SubsectionsScreenKt.recomposeSubsectionsScreen(section, onSubsectionClick, onBack, flags, composer4, changed4);
        }
    }

    /**
     * Always mode 2; the argument order is swapped relative to the field order.
     */
    public ComposableSectionRenderer(String second, List first, Function0 onBack, int flags) {
        this.mode = 2;
        this.second = second;
        this.first = first;
        this.onBack = onBack;
        this.flags = flags;
    }

    /**
     * Always mode 1 with two Function1 values stored in first and second.
     */
    public ComposableSectionRenderer(Function0 onBack, Function1 first, Function1 second, int flags) {
        this.mode = 1;
        this.onBack = onBack;
        this.first = first;
        this.second = second;
        this.flags = flags;
    }
}
