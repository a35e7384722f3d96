/*
 * Logs that the last dispatch request was processed and reports the job finished through the
 * host's service, which must implement JobServiceCallback, passing false for more work.
 */
package analytics.dispatch;

import android.app.job.JobParameters;

public final class JobDispatchRunnable implements Runnable {

    public final JobHost dispatcher;
    public final EnhancedLogger log;
    public final JobParameters params;

    public JobDispatchRunnable(JobHost dispatcher, EnhancedLogger log, JobParameters params) {
        this.dispatcher = dispatcher;
        this.log = log;
        this.params = params;
    }

    @Override
    public final void run() {
        log.logVerboseMessage("AnalyticsJobService processed last dispatch request");
        ((JobServiceCallback) dispatcher.service).jobFinished(params, false);
    }
}
