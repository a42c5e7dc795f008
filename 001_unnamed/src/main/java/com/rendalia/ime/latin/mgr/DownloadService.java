package com.rendalia.ime.latin.mgr;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.rendalia.ime.latin.R;

/**
 * The ongoing notification of the app-update download that UpdateManager drives: shown by start,
 * advanced by updateProgress (percent), removed by stop.
 */
public class DownloadService {
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "update_download";

    public static void start(Context context) {
        updateProgress(context, 0);
    }

    public static void updateProgress(Context context, int percent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.lbl_app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(context.getString(R.string.lbl_downloading_new_version))
                .setProgress(100, percent, false)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public static void stop(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }
}
