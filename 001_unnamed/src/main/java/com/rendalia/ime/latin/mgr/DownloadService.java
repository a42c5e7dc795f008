/*
 * Keeps a service running while an update downloads and owns one progress notification under a
 * fixed id. start and stop only start and stop the service; onCreate posts the notification at 0
 * percent and onDestroy cancels it. updateProgress is static and posts straight to
 * NotificationManager, so any context can call it, and because the id never changes each call
 * replaces the notification in place.
 */
package com.rendalia.ime.latin.mgr;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.rendalia.ime.latin.R;

/**
 * Runs while UpdateManager downloads the app update and keeps its ongoing notification: started
 * by start, advanced by updateProgress (percent), stopped (and the notification removed) by stop.
 */
public class DownloadService extends Service {
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "update_download";

    public static void start(Context context) {
        context.startService(new Intent(context, DownloadService.class));
    }

    public static void updateProgress(Context context, int percent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From API 26 every notification needs a channel; creating a channel whose id already
        // exists does not make a second one, so each call can create it again.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.lbl_app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // The bar's maximum is 100, so percent is read as 0 to 100; ongoing keeps it from being
        // swiped away and alert-once stops each progress step from alerting again.
        builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(context.getString(R.string.lbl_downloading_new_version))
                .setProgress(100, percent, false)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, DownloadService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The notification appears as soon as the service is created, before the first progress
        // report.
        updateProgress(this, 0);
    }

    @Override
    public void onDestroy() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started and stopped, never bound.
        return null;
    }
}
