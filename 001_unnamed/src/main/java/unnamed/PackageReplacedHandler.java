package unnamed;

import android.content.Context;

/**
 * Runs after the app was updated, in the new process. The stored server config (update offer and
 * ad strategy) was fetched for the old version code: starting UpdateManager again reloads it and
 * re-fetches it at once for the version just installed.
 */
public final class PackageReplacedHandler {

    public static void onPackageReplaced(Context context) {
        UpdateManager.getInstance();
    }
}
