/*
 * Groups job requests with a finished flag and a priority that starts at 1.
 */
package job;

import java.util.List;

public class JobBatch {
    /** The requests of this batch */
    public List<JobRequest> jobs;
    public boolean finished = false;
    public int priority = 1;

    public JobBatch(List<JobRequest> requests) {
        jobs = requests;
    }
}
