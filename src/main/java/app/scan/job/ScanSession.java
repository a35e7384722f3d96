/*
 * Holds one scan session's context, settings, device fields and current task. getKind and getCount
 * report the task's progress and status under the task's lock, and cancel flags the task.
 */
package app.scan.job;

import android.content.Context;

import app.device.base.CapabilityBase;
import app.printer.core.PrintSettings;

/**
 * Reads of task fields lock on the task, the same monitor PrintTask.setStatus holds.
 */
public class ScanSession extends CapabilityBase {

    public Context context;
    public PrintSettings settings;
    public PrintTask task;

    public boolean paused;
    public boolean finished;
    public boolean failed;

    public int currentPage;
    public int totalPages;

    public int protocol;
    public String address;
    public int scannerType;
    public int sheets;
    public boolean duplex;
    public boolean started;

    public ScanSession(Context context, int mode) {

        super(mode);
        this.context = context;
    }

    @Override
    public int getKind() {

        // With no task yet, progress is reported as 0.
        if(task == null) return 0;

        synchronized (task) {
            return task.progress;
        }
    }

    @Override
    public int getCount() {

        // With no task, 1 is returned, the same status a PrintTask starts with.
        if(task == null) return 1;
        synchronized (task) {
            return task.status;
        }
    }

    public int cancel() {

        // Returns -1 without a task; otherwise it only sets the flag and returns 0 at once,
        // without waiting for the task to react.
        if(task == null) return -1;

        ((ScanJob) task).cancelled = true;

        return 0;
    }
}
