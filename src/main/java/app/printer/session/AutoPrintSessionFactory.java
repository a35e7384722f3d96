/*
 * Print job factory that accepts only AutoPrintConfig batches paired with print-settings printers
 * and configs. When a batch's autoPrint flag is on, it sets bit 1 in the created job's
 * binInfoTable.
 */
package app.printer.session;

import android.content.Context;

import app.device.printer.PrinterDevice;
import app.device.printer.PrinterListener;
import app.print.job.DevicePrintJob;
import app.print.job.PrintJobFactory;
import job.BaseJob;
import job.JobBatch;

public class AutoPrintSessionFactory extends PrintJobFactory {
	@Override
	public BaseJob create(Context context, int mode, PrinterDevice printer, PrinterListener callback, JobBatch batch, int flags) {
		DevicePrintJob job = (DevicePrintJob) super.create(context, mode, printer, callback, batch, flags);
		// The cast relies on canHandle having accepted the batch. Any other batch type passed here
		// throws ClassCastException.
		if (((AutoPrintConfig) batch).autoPrint) {
			job.binInfoTable |= 1;
		}

		return job;
	}

	@Override
	public boolean canHandle(PrinterDevice printer, PrinterListener config, JobBatch batch) {
		return printer instanceof app.print.settings.PrinterDevice && config instanceof app.print.settings.PrintSettings && batch instanceof AutoPrintConfig;
	}
}
