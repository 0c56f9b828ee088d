/*
 * Touch listener that consumes every event by returning true, so touches never pass through.
 */
package com.solsavex.addtext.ui.editor.brush2;

import android.view.MotionEvent;
import android.view.View;

public final class SettingsTouchBlocker implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
