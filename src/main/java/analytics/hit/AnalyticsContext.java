/*
 * Runs analytics work in submission order on one daemon thread named "GAThread", through a
 * single-thread executor. The thread factory records each thread it makes in a static field so
 * that checkThread can reject calls from any other thread. The field holds the thread most
 * recently created by any instance.
 */
package analytics.hit;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import analytics.dispatch.AnalyticsCore;
import analytics.dispatch.AnalyticsExceptionHandler;

/**
 * The analytics worker: one thread that all hit storage and dispatch runs on.
 */
public final class AnalyticsContext {
    public static volatile Thread workerThread;
    public final Context context;
    public final ExecutorService executor;
    public boolean enabled = true;

    public AnalyticsContext(Context context, final AnalyticsCore core) {
        this.context = context;
        this.executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "GAThread");
                // Daemon, so the worker does not keep the JVM alive.
                thread.setDaemon(true);
                thread.setUncaughtExceptionHandler(new AnalyticsExceptionHandler(core));
                workerThread = thread;
                return thread;
            }
        });
    }

    /**
     * Fails unless called on the worker thread.
     */
    public static void checkThread() {
        if (Thread.currentThread() != workerThread) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }

    public static void ensureInit() {
        checkThread();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void post(Runnable runnable) {
        // submit wraps the task in a Future that is dropped here, so an exception thrown by the
        // runnable stays in that Future and never reaches the uncaught exception handler.
        executor.submit(runnable);
    }
}
