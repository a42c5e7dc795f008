/*
 * Stand-in for the usage statistics SDK the keyboard starts: it sends nothing.
 */
package unnamed;

import android.content.Context;

public class StatsReporter {
    public static void report(Context context, String appId) {
    }
}
