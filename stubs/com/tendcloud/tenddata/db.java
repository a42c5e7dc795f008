/*
 * Stand-in for the analytics SDK's permission check.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.content.pm.PackageManager;

public class db {

    public static boolean b(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
