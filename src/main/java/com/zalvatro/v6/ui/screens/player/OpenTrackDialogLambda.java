/*
 * A Function0 holding two states and a variant. Variant 0 calls the subtitle-dialog action and any
 * other value calls the audio-dialog action, each receiving the states in the order they were
 * stored.
 */
package com.zalvatro.v6.ui.screens.player;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

public final class OpenTrackDialogLambda implements Function0 {
    public final MutableState firstState;
    public final MutableState secondState;
    /**
     * Any value except 0 selects the audio dialog, not only 1.
     */
    public final int variant;

    public OpenTrackDialogLambda(MutableState mutableState, MutableState mutableState2, int variant) {
        this.variant = variant;
        this.firstState = mutableState;
        this.secondState = mutableState2;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return PlayerOverlayContentKt.openSubtitleDialogIfAnyAction(this.firstState, this.secondState);
            default:
                return PlayerOverlayContentKt.openAudioDialogIfAnyAction(this.firstState, this.secondState);
        }
    }
}
