/*
 * Navigation callback that opens maintenance once onComplete is called, through
 * PrinterFunctionMenuActivity's static openMaintenance for the held activity. It keeps no state
 * beyond that activity.
 */
package app.ui.listener;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterFunctionMenuActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ToolbarActivity;

public class PrinterFunctionMenuAltListener implements ToolbarActivity.NavigationCallback {
    public final PrinterFunctionMenuActivity activity;

    public PrinterFunctionMenuAltListener(PrinterFunctionMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        PrinterFunctionMenuActivity.openMaintenance(activity);
    }
}
