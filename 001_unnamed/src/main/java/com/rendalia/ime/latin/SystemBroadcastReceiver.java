/*
 * Logs every broadcast that carries an action, and runs PackageReplacedHandler when this app's own
 * package has been replaced; of the actions it checks, only that one triggers work here. Any
 * exception thrown during handling is caught and passed to BroadcastUtils.logException, so none
 * escapes onReceive.
 */
package com.rendalia.ime.latin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import unnamed.BroadcastUtils;
import unnamed.PackageReplacedHandler;
import unnamed.UserInitializeCompat;

public final class SystemBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = SystemBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if (null != action) {
                // A null context is logged with an empty package name instead of failing.
                Log.i(TAG, "onReceive:" + action + " pkg:" + (null == context ? "" : context.getPackageName()));
                // bootreceiver
                if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
                    PackageReplacedHandler.onPackageReplaced(context);
                } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {

                } else if (UserInitializeCompat.isUserInitializeAction(action)) {

                } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {

                }
            }
        } catch (final Exception e) {
            BroadcastUtils.logException(e);
        }
    }
}
