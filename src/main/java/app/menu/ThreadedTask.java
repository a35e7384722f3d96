/*
 * Base for objects that run one Callable at a time on a background thread. All access to the
 * current worker thread goes through the lock field, so start, status checks and cancel do not
 * race each other.
 */
package app.menu;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;

public abstract class ThreadedTask {

    public final Object lock  = new Object();

    public CallableThread worker;

    public static class CallableThread extends Thread {
        public final Callable callable;

        public CallableThread(Callable callable) {
            this.callable = callable;
        }

        @Override
        public void run() {
            // Sets background priority and catches any exception from call so that it ends this
            // thread instead of propagating out of run.
            Thread.currentThread().getId();
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            try {
                this.callable.call();
            } catch (Exception e) {
                Log.getStackTraceString(e);
            }
            Thread.currentThread().getId();
        }
    }

    public boolean isRunning() {
        boolean running = false;
        synchronized (this.lock) {
            if (this.worker != null && this.worker.isAlive()) {
                running = true;
            }
        }
        return running;
    }

    /**
     * Starts a new thread only when there is none or the previous one has finished. It returns
     * false while one is alive, so concurrent callers cannot run two workers.
     */
    public boolean startTask(@NonNull Callable callable) {
        synchronized (this.lock) {
            if (this.worker == null || !this.worker.isAlive()) {
                this.worker = new CallableThread(callable);
                this.worker.start();
                return true;
            }
            return false;
        }
    }

    /**
     * Interrupts the thread and drops the reference even if the thread has already finished. It
     * returns true whenever a reference existed, and false only when nothing was ever started or
     * it was already cleared.
     */
    public boolean cancelTask() {
        synchronized (this.lock) {
            if (this.worker == null) {
                return false;
            }
            this.worker.interrupt();
            this.worker = null;
            return true;
        }
    }
}
