/*
 * Stand-in for the usage statistics SDK the keyboard starts with its app id. It sends nothing
 * anywhere.
 */
package unnamed;

import android.content.Context;

public class StatsReporter {
    public static void report(Context context, String appId) {
    }
}
