/*
 * Toolbar navigation callback that starts service registration for the activity's current printer
 * once navigation completes. mPrinter is cast to PrinterDevice, so a printer of another type
 * throws ClassCastException at that point.
 */
package app.ui.listener;

import app.device.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterFunctionMenuActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ToolbarActivity;

public class PrinterFunctionMenuCallback implements ToolbarActivity.NavigationCallback {
    private final PrinterFunctionMenuActivity activity;

    public PrinterFunctionMenuCallback(PrinterFunctionMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        PrinterFunctionMenuActivity printerFunctionMenuActivity = this.activity;
        printerFunctionMenuActivity.startServiceRegistration((PrinterDevice) printerFunctionMenuActivity.mPrinter);
    }
}
