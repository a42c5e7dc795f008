/*
 * isFilteredPackage reports false for every package, so nothing is filtered.
 */
package unnamed;

import android.content.pm.PackageInfo;

public class PackageFilter {
    public static boolean isFilteredPackage(PackageInfo info) {
        return false;
    }
}
