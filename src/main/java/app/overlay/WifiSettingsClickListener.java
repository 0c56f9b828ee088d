package app.overlay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Dialog button listener that opens the system Wi-Fi settings screen from the given activity,
 * whichever button was pressed.
 */
public class WifiSettingsClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public WifiSettingsClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
