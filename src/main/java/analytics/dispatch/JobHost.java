package analytics.dispatch;

import android.os.Handler;
import android.os.Looper;

/**
 * The service that runs dispatch jobs: its callbacks and the handler results are posted to.
 */
public final class JobHost {
    public final Object service;
    public Object callback;
    public final Handler handler;

    public JobHost(Object service) {
        this.service = service;
        this.callback = service;
        this.handler = new MainThreadHandler(Looper.getMainLooper());
    }
}
