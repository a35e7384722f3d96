package analytics.dispatch;

/**
 * The core's own logger. Values kept in stored records pass through sanitize first.
 */
public final class EnhancedLogger extends InitializableLogger {
    public EnhancedLogger(AnalyticsCore analyticsCore) {
        super(analyticsCore);
    }

    @Override
    public void onInitialize() {
    }

    /**
     * A throwable is kept as its class name only, so no message text reaches a record; other
     * values are kept as they are.
     */
    public static Object sanitize(Object value) {
        if (value instanceof Throwable) {
            return value.getClass().getName();
        }
        return value;
    }
}
