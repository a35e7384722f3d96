/*
 * Measures elapsed real time since the last start call using the injected clock.
 */
package analytics.dispatch;

import app.feature.util.Clock;
import app.support.util.AppHelper;

public final class Stopwatch {

    public final Clock clock;
    public long startTime;

    public Stopwatch(Clock clock) {
        AppHelper.requireNonNull(clock);
        this.clock = clock;
    }

    public final void start() {
        startTime = clock.elapsedRealtime();
    }

    public final boolean hasElapsed(long durationInMilliseconds) {
        // An unstarted stopwatch reports every duration as elapsed.
        if (startTime == 0)
            return true;

        // Strictly greater: started at 1000, at 1500 hasElapsed(500) is false.
        return clock.elapsedRealtime() - startTime > durationInMilliseconds;
    }
}
