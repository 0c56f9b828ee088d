/*
 * Click listener that opens the app settings screen through AppUtils.openAppSettings, using the
 * activity given at construction.
 */
package app.editor.overlay;

import android.app.Activity;
import android.view.View;

import app.util.AppUtils;

public final class ActivityClickListener implements View.OnClickListener{
    private final Activity activity;

    public ActivityClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        AppUtils.openAppSettings(activity);
    }
}
