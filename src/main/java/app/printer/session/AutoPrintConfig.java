/*
 * Job batch carrying an autoPrint flag, which AutoPrintSessionFactory reads when it creates jobs.
 */
package app.printer.session;

import job.JobBatch;
import job.JobRequest;

import java.util.List;

public class AutoPrintConfig extends JobBatch {
	public boolean autoPrint;

	public AutoPrintConfig(List<JobRequest> requests) {
		super(requests);
	}
}
