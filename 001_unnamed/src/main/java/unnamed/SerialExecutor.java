/*
 * Wraps a ScheduledThreadPoolExecutor whose daemon threads are named after the pool and numbered.
 * Plain Runnables run as given. A ConfigTask is wrapped so its call() runs on a pool thread, and
 * then exactly one of onResult or onError follows. That callback is posted to the given Handler,
 * or run in place on the pool thread when the Handler is null. Periodic Runnables are guarded so
 * that a run throwing a RuntimeException does not stop the schedule.
 */
package unnamed;

import android.os.Handler;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A named pool of worker threads; with one thread its tasks run one after another.
 */
public class SerialExecutor {

    final ScheduledThreadPoolExecutor pool;

    public SerialExecutor(final String name, int threads) {
        // The thread count becomes the core size; a scheduled pool keeps that many threads and
        // queues any further tasks.
        pool = new ScheduledThreadPoolExecutor(threads, new ThreadFactory() {
            final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                // For name "cfg" the threads are "cfg-1", "cfg-2" and so on; the counter lives in
                // this factory, so numbering is per pool.
                Thread t = new Thread(r, name + "-" + count.incrementAndGet());
                // Daemon threads do not keep the JVM running once only they remain.
                t.setDaemon(true);
                return t;
            }
        });
    }

    /**
     * Stops the waiting and periodic tasks, for an application that is ending, and waits a little
     * for the running ones, so that nothing they post outlives the application.
     */
    public void shutdownNow() {
        pool.shutdownNow();
        try {
            pool.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see that the wait was cut short.
            Thread.currentThread().interrupt();
        }
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }

    /**
     * The task's callbacks go to handler's thread, or run on the pool thread when handler is null.
     */
    public <R> void execute(ConfigTask<R> task, Handler handler) {
        pool.execute(wrap(task, handler));
    }

    public void schedule(Runnable task, long delay) {
        pool.schedule(task, delay, TimeUnit.MILLISECONDS);
    }

    public void scheduleAtFixedRate(final Runnable task, long delay, long period) {
        pool.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    // a failed run must not cancel the later ones
                    e.printStackTrace();
                }
            }
        }, delay, period, TimeUnit.MILLISECONDS);
    }

    public <R> void scheduleAtFixedRate(ConfigTask<R> task, long delay, long period, Handler handler) {
        scheduleAtFixedRate(wrap(task, handler), delay, period);
    }

    static <R> Runnable wrap(final ConfigTask<R> task, final Handler handler) {
        return new Runnable() {
            @Override
            public void run() {
                Runnable done;
                try {
                    // Catching Throwable, Errors included, means a failing call still reaches
                    // onError rather than ending silently.
                    final R result = task.call();
                    done = new Runnable() {
                        @Override
                        public void run() {
                            task.onResult(result);
                        }
                    };
                } catch (final Throwable e) {
                    done = new Runnable() {
                        @Override
                        public void run() {
                            task.onError(e);
                        }
                    };
                }
                // With a Handler, the callback runs on that Handler's looper thread; without one,
                // it runs on the pool thread right after call().
                if (handler != null) {
                    handler.post(done);
                } else {
                    done.run();
                }
            }
        };
    }
}
