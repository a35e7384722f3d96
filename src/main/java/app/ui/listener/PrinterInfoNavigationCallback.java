/*
 * Stores the menu activity so that the static PrinterFunctionMenuActivity.openPrinterInfoAction,
 * called from onComplete, has an instance to act on.
 */
package app.ui.listener;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterFunctionMenuActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ToolbarActivity;

/**
 * Navigation callback that opens printer information only after toolbar navigation reports
 * completion.
 */
public class PrinterInfoNavigationCallback implements ToolbarActivity.NavigationCallback {
    public final PrinterFunctionMenuActivity activity;

    public PrinterInfoNavigationCallback(PrinterFunctionMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        // Each completion report opens it again; nothing here stops repeats.
        PrinterFunctionMenuActivity.openPrinterInfoAction(activity);
    }
}
