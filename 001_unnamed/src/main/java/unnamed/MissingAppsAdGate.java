/*
 * Inverts the installed-apps gate: isAllowed returns false as soon as one listed package is
 * installed, and returns true for a null or empty list.
 */
package unnamed;

import android.content.Context;

import java.util.Collection;

/**
 * Allows only when none of the listed apps is installed.
 */
public class MissingAppsAdGate extends InstalledAppsAdGate {

    public MissingAppsAdGate(Context context, Collection<String> packageNames) {
        super(context, packageNames);
    }

    @Override
    public boolean isAllowed() {
        if (packageNames != null) {
            for (String name : packageNames) {
                if (isInstalled(context, name)) {
                    return false;
                }
            }
        }
        return true;
    }
}
