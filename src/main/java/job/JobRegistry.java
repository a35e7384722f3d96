/*
 * Holds a static list of job factories, starting empty and shared by all instances. Each factory
 * first reports whether it can handle a device, settings and batch, and then creates the job.
 */
package job;

import android.content.Context;

import app.device.base.ContextBase;
import app.device.printer.PrinterDevice;
import app.device.printer.PrinterListener;

import java.util.ArrayList;
import java.util.List;

public class JobRegistry extends ContextBase {

    public static List<JobFactory> factories = new ArrayList<>();

    public JobRegistry(Context context) {
        super(context);
    }

    public interface JobFactory {
        boolean canHandle(PrinterDevice device, PrinterListener settings, JobBatch batch);

        BaseJob create(Context context, int kind, PrinterDevice device, PrinterListener settings, JobBatch batch, int options);
    }
}
