/*
 * Runs a callback once on the main thread after timeoutMillis, unless cancel is called first; a
 * timeout of zero or less disables it. Calling start again removes the pending run and restarts
 * the countdown, and any exception the callback throws is swallowed.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class TimeoutTimer {
    final long timeoutMillis;
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable callback;
    final Runnable timeoutRunnable = new Runnable() {
        public void run() {
            try {
                callback.run();
            } catch (Exception e) {

            }
        }
    };

    public TimeoutTimer(long timeoutMillis, Runnable callback) {
        this.timeoutMillis = timeoutMillis;
        this.callback = callback;
    }

    public void start() {
        if (timeoutMillis > 0) {
            handler.removeCallbacks(timeoutRunnable);
            handler.postDelayed(timeoutRunnable, timeoutMillis);
        }
    }

    public void cancel() {
        handler.removeCallbacks(timeoutRunnable);
    }
}
