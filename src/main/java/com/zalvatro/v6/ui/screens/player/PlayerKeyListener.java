/*
 * Routes every key event to consumeKeyEvent; a true result tells the view the event was consumed
 * and stops further dispatch.
 */
package com.zalvatro.v6.ui.screens.player;

import android.view.KeyEvent;
import android.view.View;

public final class PlayerKeyListener implements View.OnKeyListener {
    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        return PlayerScreenKt.consumeKeyEvent(view, keyCode, keyEvent);
    }
}
