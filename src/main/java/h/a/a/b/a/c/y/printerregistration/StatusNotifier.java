/*
 * Posted to the main thread after each polling round of a check task. It hands that round's status
 * and support code to the presenter's view for display.
 */
package h.a.a.b.a.c.y.printerregistration;

import app.printer.setup.DeviceConnectionPresenter;

public class StatusNotifier implements Runnable {
    public final PrinterStatusChecker.CheckTask task;

    public StatusNotifier(PrinterStatusChecker.CheckTask task) {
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
