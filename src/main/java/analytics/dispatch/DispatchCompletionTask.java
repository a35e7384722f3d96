/*
 * Reports a finished dispatch to its job host's callback, and logs a verbose note only when the
 * callback's onStopJob returns true for that dispatch id.
 */
package analytics.dispatch;

public final class DispatchCompletionTask implements Runnable {
    public final int dispatchId;
    public final EnhancedLogger logger;
    public final JobHost owner;

    public DispatchCompletionTask(JobHost jobHost, int dispatchId, EnhancedLogger enhancedLogger) {
        this.owner = jobHost;
        this.dispatchId = dispatchId;
        this.logger = enhancedLogger;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Casts the owner's callback to JobServiceCallback, so any other callback type throws
        // ClassCastException here.
        JobServiceCallback jobServiceCallback = (JobServiceCallback) this.owner.callback;
        if (!jobServiceCallback.onStopJob(this.dispatchId)) {
            return;
        }
        this.logger.logVerboseMessage("Local AnalyticsService processed last dispatch request");
    }
}
