/*
 * Posted to the main thread when a check task has no printer or listener; it passes the task's
 * status (still 0) and its null support code to the presenter's view.
 */
package h.a.a.b.a.c.y.printerregistration;

import app.printer.setup.DeviceConnectionPresenter;

public class ErrorNotifier implements Runnable {
    public final PrinterStatusChecker.CheckTask task;

    public ErrorNotifier(PrinterStatusChecker.CheckTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        DeviceConnectionPresenter listener = (DeviceConnectionPresenter)this.task.listener;
        int status = this.task.status;
        String supportCode = this.task.supportCode;
        listener.view.showPreviewResult(status, supportCode);
    }
}
