package com.solsavex.addtext.ui.editor;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.editor.ShareTargets;

/**
 * Handles the chooser callback after a share target is picked and passes the chosen app's package
 * name to ShareTargets.recordUse.
 */
public class ShareToAppClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (Build.VERSION.SDK_INT < 22) return;// the chosen component extra needs API 22

        if (intent.getExtras() != null){
            // The extra may be absent; only a non-null component is forwarded.
            ComponentName chosenComponent = (ComponentName) intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT);
            if (chosenComponent != null) {
                String packageName = chosenComponent.getPackageName();
                ShareTargets.recordUse(packageName);
            }
        }

    }

}
