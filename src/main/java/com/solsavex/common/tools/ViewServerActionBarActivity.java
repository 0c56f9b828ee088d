/*
 * Registers this activity's window with ViewServer on create, marks it focused on each resume, and
 * removes it on destroy; each ViewServer call runs after the matching superclass lifecycle call.
 */
package com.solsavex.common.tools;

import android.os.Bundle;

import com.solsavex.common.log.LifecycleLoggerAppCompatActivity;

import unnamed.ViewServer;

public class ViewServerActionBarActivity extends LifecycleLoggerAppCompatActivity {

    @Override
    public final void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        ViewServer.get(this).addWindow(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        ViewServer.get(this).removeWindow(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        ViewServer.get(this).setFocusedWindow(this);
    }
}
