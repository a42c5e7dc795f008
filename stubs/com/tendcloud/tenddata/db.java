// Stand-in for the analytics SDK's helper com.tendcloud.tenddata.db: b(Context, String) tells whether the app holds a permission.
package com.tendcloud.tenddata;

import android.content.Context;
import android.content.pm.PackageManager;

public class db {

    public static boolean b(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
