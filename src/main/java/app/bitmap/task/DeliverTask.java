/*
 * Posted to the main looper by DecodeTask, it passes the holder to the listener's deliver, but
 * only while the holder's weakly referenced callback has not been collected.
 */
package app.bitmap.task;

import app.bitmap.callback.ResultCallback;
import app.bitmap.callback.holder.RequestHolder;

public class DeliverTask implements Runnable {

    public final RequestHolder holder;

    public final DecodeTask.DecodeListener listener;

    public DeliverTask(DecodeTask task, RequestHolder holder, DecodeTask.DecodeListener listener) {
        this.holder = holder;
        this.listener = listener;
    }

    @Override
    public void run() {
        ResultCallback callback = holder.callbackRef != null ? holder.callbackRef.get() : null;
        if (callback != null) {
            ((ResultCallback) listener).deliver(holder);
        }
    }
}
