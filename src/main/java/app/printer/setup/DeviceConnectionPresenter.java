/*
 * Checks one printer's status while a preview view is attached. attachView stores the view and
 * starts PrinterStatusChecker.checkPrinter with this presenter as the CheckListener. onPause
 * cancels any pending check, so each new attach starts a fresh check on the same device.
 */
package app.printer.setup;

import androidx.annotation.NonNull;

import app.presenter.PresenterView;
import app.ui.contract.PreviewPresenter;
import app.ui.contract.PreviewView;
import h.a.a.b.a.c.y.printerregistration.PrinterStatusChecker;
import app.device.printer.PrinterDevice;

public class DeviceConnectionPresenter extends PreviewPresenter implements PrinterStatusChecker.CheckListener {
    public PreviewView view;
    public PrinterDevice device;
    public PrinterStatusChecker helper;

    public DeviceConnectionPresenter(@NonNull final PrinterDevice printer) {
        this.device = printer;
        // One checker per presenter, reused for every attach and pause.
        this.helper = new PrinterStatusChecker();
    }

    @Override
    public void attachView(@NonNull PreviewView view) {
        this.view = view;
        this.helper.checkPrinter(this, this.device);
    }

    @Override
    public void onPause() {
        // onPause cancels any check still pending.
        this.helper.cancelTask();
    }

}
