/*
 * Reports whether the active network is metered by calling
 * ConnectivityManager.isActiveNetworkMetered through reflection, supplying a guess based on
 * network type as the fallback value.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.reflect.Method;

public final class ConnectivityCompat {
    /**
     * Looked up once at class load, with no parameter types passed to findMethod, to match the
     * platform method's empty signature.
     */
    private static final Method isActiveNetworkMeteredMethod = ReflectionUtils.findMethod(
            ConnectivityManager.class, "isActiveNetworkMetered");

    public static boolean isActiveNetworkMetered(ConnectivityManager connectivityManager) {
        // Without the platform method, a mobile connection counts as metered.
        final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        final boolean defaultValue = activeNetwork != null
                && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
        return (Boolean) ReflectionUtils.invokeMethod(connectivityManager, defaultValue,
                isActiveNetworkMeteredMethod);
    }
}
