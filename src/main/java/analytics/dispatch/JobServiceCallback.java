package analytics.dispatch;

import android.app.job.JobParameters;

/**
 * Callback used to report the end of dispatch jobs.
 */
public interface JobServiceCallback {

    /**
     * Signal that a dispatch job has completed.
     *
     * @param jobParameters {@link JobParameters} for the work that is completed.
     * @param moreWork      A flag if more work is queued up right now.
     */
    void jobFinished(JobParameters jobParameters, boolean moreWork);

    /**
     * Takes only a job id, unlike jobFinished, which takes the full JobParameters.
     */
    boolean onStopJob(int jobId);
}
