/*
 * Logs uncaught thread exceptions as job failures through the owner's logger, and drops them when
 * that logger is null.
 */
package analytics.dispatch;

public final class AnalyticsExceptionHandler implements Thread.UncaughtExceptionHandler {

    public final AnalyticsCore owner;

    public AnalyticsExceptionHandler(AnalyticsCore owner) {
        this.owner = owner;
    }

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        BaseLogger logger = owner.logger;
        if (logger != null) {
            logger.logError("Job execution failed", e);
        }
    }
}
