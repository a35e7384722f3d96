/*
 * Wraps a request list in a JobBatch, adding no behavior.
 */
package app.printer.job;

import java.util.List;

import job.JobBatch;
import job.JobRequest;

public class PrintJobList extends JobBatch {
	public PrintJobList(List<JobRequest> requests) {
		super(requests);
	}
}
