/*
 * Runs the background work of every instance on one static pool of four threads, so at most four
 * doInBackground calls run at once and the rest wait in the pool's queue. execute posts the result
 * back through a main-looper Handler. cancel sets a flag that is checked there, so a result that
 * arrives after cancel is dropped even if the work had finished.
 */
package nativesdk.ad.adsdk.libs.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * An AsyncTask whose background work runs on a shared pool: onPreExecute on the caller's thread, doInBackground
 * on the pool, onPostExecute on the main thread unless the task was cancelled.
 */
public abstract class PoolAsyncTask<Params, Progress, Result> {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(4);

    /**
     * Volatile so the main-thread check sees a cancel made from any thread.
     */
    private volatile boolean cancelled;
    private Future<?> future;

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    public final PoolAsyncTask<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        // Bound to the main looper, so onPostExecute runs on the main thread whichever thread
        // called execute.
        final Handler main = new Handler(Looper.getMainLooper());
        future = POOL.submit(new Runnable() {
            @Override
            public void run() {
                // If this throws, nothing is posted, so onPostExecute is not called.
                final Result result = doInBackground(params);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            onPostExecute(result);
                        }
                    }
                });
            }
        });
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        // Returns false when execute was never called or the work already finished. With
        // mayInterruptIfRunning true, a running worker is interrupted.
        return future != null && future.cancel(mayInterruptIfRunning);
    }
}
