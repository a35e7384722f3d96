package analytics.dispatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the stored log records (warnings and errors) and the time of the last dispatch.
 */
public final class HitDispatcher extends InitializableLogger {
    public final List<String> messageLog = Collections.synchronizedList(new ArrayList<>());
    public long lastDispatchTime;

    public HitDispatcher(AnalyticsCore analyticsCore) {
        super(analyticsCore);
    }

    @Override
    public void onInitialize() {
    }

    public void markDispatched() {
        lastDispatchTime = service.clock.currentTimeMillis();
    }
}
