/*
 * Runnable that passes a stored failure code to a search task's callback when run, and does
 * nothing when that task has no callback.
 */
package app.printer.search;

public class FailureNotifier implements Runnable {
    public final PrinterSearchStarter.SearchTask task;
    public final int code;

    public FailureNotifier(PrinterSearchStarter.SearchTask task, int code) {
        this.task = task;
        this.code = code;
    }

    @Override
    public void run() {
        if (task.callback != null) {
            task.callback.onFailed(code);
        }
    }
}
