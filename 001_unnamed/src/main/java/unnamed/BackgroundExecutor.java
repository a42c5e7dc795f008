/*
 * Runs BackgroundTask objects off the main thread, either on a shared static thread pool or on a
 * new dedicated thread. Each task is wrapped in a TaskRunnable, which lowers its thread's priority
 * and posts onPreExecute to the main looper. It then calls doInBackground on the worker thread and
 * posts onPostExecute with the result to the main looper.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 任务管理器（线程池）
 */
public class BackgroundExecutor
{
    private static final Handler mainHandler;
    private static final int MAX_THREADS;
    private static final int numberCores;

    private static final LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue();
    private static final RejectedExecutionHandler rejectionHandler;

    public static final ExecutorService executor;

    static
    {
        mainHandler = new Handler(Looper.getMainLooper());

        numberCores = Runtime.getRuntime().availableProcessors();
        // Upper thread bound of at least 5: 4 cores give max(6, 5) = 6, 2 cores give max(4, 5) =
        // 5.
        MAX_THREADS = Math.max(numberCores + 2, 5);

        // A rejected task never runs, and none of its callbacks are called.
        rejectionHandler = new RejectedExecutionHandler()
        {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor)
            {
                // 被拒绝的任务直接丢弃
                return;
            }
        };

        // The core size equals the core count. Tasks wait in taskQueue while the core threads are
        // busy, and threads beyond the core exit after 50 ms idle.
        executor = new ThreadPoolExecutor(
                numberCores,
                MAX_THREADS,
                50L,
                TimeUnit.MILLISECONDS,
                taskQueue, rejectionHandler);
    }

    public <R> void execute(BackgroundTask<R> task)
    {
        executor.execute(new TaskRunnable<R>(task));
    }

    /**
     * Only THREAD_PRIORITY_BACKGROUND starts a fresh thread outside the pool; any other value goes
     * to the pool. Both paths still run at background priority because TaskRunnable.run sets it.
     */
    public <R> void executeWithMode(BackgroundTask<R> task, int priority)
    {
        if (priority == Process.THREAD_PRIORITY_BACKGROUND)
        {
            new Thread(new TaskRunnable(task)).start();
        }
        else
        {
            execute(task);
        }
    }

    public static class TaskRunnable<R> implements Runnable
    {
        private final BackgroundTask<R> task;

        TaskRunnable(BackgroundTask<R> task)
        {
            this.task = task;
        }

        @Override
        public final void run()
        {
            android.os.Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // onPreExecute is posted, not called, so it can run after doInBackground has started
            // or even finished. It still runs before onPostExecute, which is posted later to the
            // same looper.
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    task.onPreExecute();
                }
            });

            // An exception here ends the task without posting onPostExecute.
            R result = task.doInBackground();
            mainHandler.post(new ResultRunnable(result));
        }

        /**
         * Carries the result to the main looper so onPostExecute runs on the main thread.
         */
        class ResultRunnable implements Runnable
        {
            private final R result;

            private ResultRunnable(R result)
            {
                this.result = result;
            }

            @Override
            public void run()
            {
                task.onPostExecute(result);
            }
        }
    }
}
