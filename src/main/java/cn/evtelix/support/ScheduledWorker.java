/*
 * Keeps at most one repeating task. Each new task cancels the one before. The pool only ticks, and
 * every tick posts the task to this worker's main-thread handler, whose queue cancel empties.
 */
package cn.evtelix.support;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs a task at a fixed rate. The timer runs on its own threads; each run of the task is posted
 * to the main thread, since the tasks given here show dialogs. cancel() stops the current task
 * (runs already posted included); the worker can be given a new one afterwards.
 */
public class ScheduledWorker {

    private final ScheduledExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ScheduledFuture<?> future;

    public ScheduledWorker(int threads) {
        executor = Executors.newScheduledThreadPool(threads, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "ScheduledWorker");
                // Daemon threads, so the pool's threads never keep the JVM from exiting.
                t.setDaemon(true);
                return t;
            }
        });
    }

    public synchronized void invokeAtFixedRate(final Runnable task, int initialDelay, int period, TimeUnit unit) {
        // Cancelling first keeps at most one task scheduled per worker. Example:
        // invokeAtFixedRate(task, 0, 30, SECONDS) posts the task at once and then every 30
        // seconds.
        cancel();
        future = executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(task);
            }
        }, initialDelay, period, unit);
    }

    public synchronized void cancel() {
        if (future != null) {
            // false lets a tick already running finish; a tick only posts, and the next line
            // removes what was posted.
            future.cancel(false);
            future = null;
        }
        // Clears only this handler's own queue; posts from other handlers on the main thread stay.
        mainHandler.removeCallbacksAndMessages(null);
    }
}
