package analytics.dispatch;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler on the given (main) looper for the delayed analytics tasks.
 */
public final class MainThreadHandler extends Handler {
    public MainThreadHandler(Looper looper) {
        super(looper);
    }
}
