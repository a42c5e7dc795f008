/*
 * Stand-in for the InMobi SDK, with the short member names the app calls. It contacts no server
 * and loads no ad: every load reports the failure "NO_FILL" on the main thread after the load call
 * has returned.
 */
package unnamed;

import android.content.Context;

public class InmobiSdk {
    public static void initialize(Context context, String accountId) {
    }

    public static void setLogLevel(InmobiLogLevel level) {
    }

    public enum InmobiLogLevel {
        DEBUG
    }
}
