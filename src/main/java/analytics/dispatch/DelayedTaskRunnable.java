package analytics.dispatch;

import android.os.Looper;

/**
 * A runnable that will transition from the main looper thread to analytics thread.
 */
public final class DelayedTaskRunnable implements Runnable {

    public final DelayedTask task;

    public DelayedTaskRunnable(DelayedTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        // Ticks fire on the main looper; the runnable re-posts itself to the executor so onTimeout
        // runs on the analytics thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.owner.getExecutor().execute(this);
            return;
        }

        // The flag is read before clearing, so a cancel made after posting suppresses onTimeout.
        boolean isScheduled = task.isScheduled();
        task.lastScheduledTime = 0;
        if (isScheduled) {
            task.onTimeout();
        }
    }
}
