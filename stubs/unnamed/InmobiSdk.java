/*
 * Stand-in for part of the InMobi SDK, under the short names the app calls: no ad loads, and
 * each load reports NO_FILL.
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
