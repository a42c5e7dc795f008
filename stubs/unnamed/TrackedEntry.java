/*
 * Stand-in for the InMobi SDK's tracked entry: an item and the uptime its view became visible.
 */
package unnamed;

import android.os.SystemClock;

public class TrackedEntry<T> {
    public final T item;
    public final long startTime;

    public TrackedEntry(T item) {
        this.item = item;
        this.startTime = SystemClock.uptimeMillis();
    }
}
