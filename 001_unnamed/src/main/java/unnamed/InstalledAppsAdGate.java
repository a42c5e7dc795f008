/*
 * Checks each listed package through the package manager and refuses at the first one that is
 * missing; a null or empty list allows.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Collection;

/**
 * Allows only when every listed app is installed.
 */
public class InstalledAppsAdGate extends AdGate {

    final Context context;
    final Collection<String> packageNames;

    public InstalledAppsAdGate(Context context, Collection<String> packageNames) {
        this.context = context;
        this.packageNames = packageNames;
    }

    static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean isAllowed() {
        if (packageNames != null) {
            for (String name : packageNames) {
                if (!isInstalled(context, name)) {
                    return false;
                }
            }
        }
        return true;
    }
}
