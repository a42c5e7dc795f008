/*
 * Stand-in for InMobi SDK internals that the leftover InMobi class ImpressionTracker of package
 * unnamed uses (written from that caller); nothing in the app reaches it.
 */
package unnamed;

import android.os.SystemClock;

/** An item waiting for its impression, with the uptime at which its view became visible. */
public class TrackedEntry<T> {
    public final T item;
    public final long startTime;

    public TrackedEntry(T item) {
        this.item = item;
        this.startTime = SystemClock.uptimeMillis();
    }
}
