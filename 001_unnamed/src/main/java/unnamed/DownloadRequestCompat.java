/*
 * Calls DownloadManager.Request.setAllowedOverMetered(boolean) by reflection, and
 * isAllowedOverMeteredSupported tells whether that lookup succeeded.
 */
package unnamed;

import android.app.DownloadManager;

import java.lang.reflect.Method;

public final class DownloadRequestCompat {
    private static final Method setAllowedOverMeteredMethod = ReflectionUtils.findMethod(
            DownloadManager.Request.class, "setAllowedOverMetered", boolean.class);

    public static DownloadManager.Request setAllowedOverMetered(DownloadManager.Request request, boolean value) {
        // The request itself is passed as the second argument, and the result is cast back to
        // Request so calls can chain.
        return (DownloadManager.Request) ReflectionUtils.invokeMethod(request, request,
                setAllowedOverMeteredMethod, value);
    }

    public static final boolean isAllowedOverMeteredSupported() {
        return setAllowedOverMeteredMethod != null;
    }
}
