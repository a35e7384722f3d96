/*
 * Runs a one-shot delayed callback through a handler on the main looper, shared by all tasks.
 * schedule cancels any pending post, records the clock time and posts the tick runnable; cancel
 * zeroes that time and removes the post. The tick moves to the core's executor and calls onTimeout
 * only if the time is still non-zero.
 */
package analytics.dispatch;

import android.os.Handler;

import app.support.util.AppHelper;

/**
 * This class allows scheduling a delayed task.
 */
public abstract class DelayedTask {

    public final AnalyticsCore owner;
    public final Runnable tick;

    public static volatile Handler mainHandler;

    /**
     * Zero means nothing is pending.
     */
    public volatile long lastScheduledTime;

    public DelayedTask(AnalyticsCore owner) {
        AppHelper.requireNonNull(owner);
        this.owner = owner;
        tick = new DelayedTaskRunnable(this);
    }

    public abstract void onTimeout();

    public final boolean isScheduled() {
        return lastScheduledTime != 0;
    }

    public final void schedule(long delay) {
        cancel();

        // A negative delay leaves the task cancelled.
        if (delay < 0)
            return;

        lastScheduledTime = owner.clock.currentTimeMillis();
        if (!getHandler().postDelayed(tick, delay))
            owner.getLogger().logError("Failed to schedule delayed post. time", delay);
    }

    public final void cancel() {
        lastScheduledTime = 0;
        getHandler().removeCallbacks(tick);
    }

    public final Handler getHandler() {
        if (mainHandler != null) {
            return mainHandler;
        }

        synchronized (DelayedTask.class) {
            if (mainHandler == null) {
                mainHandler = new MainThreadHandler(owner.context.getMainLooper());
            }
            return mainHandler;
        }
    }
}
