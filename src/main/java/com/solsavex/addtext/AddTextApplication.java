/*
 * Multidex-enabled Application that stores itself in a static field on creation and enables debug
 * logging for debuggable builds.
 */
package com.solsavex.addtext;

import androidx.multidex.MultiDexApplication;

import app.util.DebugLog;

public class AddTextApplication extends MultiDexApplication {
    public static AddTextApplication               instance;
    public static boolean pickerActive;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // Bit 2 is ApplicationInfo.FLAG_DEBUGGABLE.
        DebugLog.enabled = (getApplicationInfo().flags & 2) != 0;
    }
}
