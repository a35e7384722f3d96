package analytics.dispatch;

/**
 * Part of the core that reports failures of the analytics code itself through the core logger.
 */
public final class ExceptionReporter extends InitializableLogger {
    public ExceptionReporter(AnalyticsCore analyticsCore) {
        super(analyticsCore);
    }

    @Override
    public void onInitialize() {
    }
}
