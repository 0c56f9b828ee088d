package com.velvavo.save;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

/**
 * Notification plumbing of the save service: the channels and the intents that open a screen.
 */
public final class SaveNotifications {

    /** Notification id of the progress notice. */
    public static final int ID_PROGRESS = 100;

    private SaveNotifications() {
    }

    /**
     * A PendingIntent that opens the activity with the extras. Intents with extras use another
     * request code than those without, so one does not overwrite the other's extras.
     */
    public static PendingIntent activityIntent(Context context, Class<?> activity, Bundle extras) {
        Intent intent = new Intent(context, activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (extras != null) {
            intent.putExtras(extras);
        }
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                : PendingIntent.FLAG_UPDATE_CURRENT;
        return PendingIntent.getActivity(context, extras == null ? 0 : 1, intent, flags);
    }

    /**
     * The id of the channel for notifications with this id, creating the channel on Android 8 and
     * later: a quiet one for the progress notice, a normal one for the others.
     */
    public static String channelId(Context context, int notificationId) {
        boolean progress = notificationId == ID_PROGRESS;
        String id = progress ? "save_progress" : "save_result";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && manager.getNotificationChannel(id) == null) {
                NotificationChannel channel = new NotificationChannel(id,
                        progress ? "Saving" : "Saved",
                        progress ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(channel);
            }
        }
        return id;
    }
}
