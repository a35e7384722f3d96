/*
 * Base for tasks of a ScanSession: it starts with status 1 and progress 0, requires a parent, and
 * setStatus hands the new status with progress 0 to onUpdate while holding the task's own lock.
 */
package app.scan.job;

public abstract class PrintTask {

    public ScanSession job;
    public int status;
    public int progress;

    public PrintTask(ScanSession parent) {

        status = 1;
        progress = 0;
        if(parent == null) throw new IllegalArgumentException("job cannot be null");
        job = parent;
    }

    public void onUpdate(int status, int progress) {
        // Always throws, so subclasses must override before setStatus is called.
        throw null;
    }

    public void setStatus(int value) {

        synchronized (this) {
            onUpdate(value, 0);
        }
    }
}
