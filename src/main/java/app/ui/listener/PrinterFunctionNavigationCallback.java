/*
 * Navigation callback that, on completion, starts PrinterFunctionMenuActivity's agreement step
 * with the fixed flags false, true, false, false in that order.
 */
package app.ui.listener;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterFunctionMenuActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ToolbarActivity;

public class PrinterFunctionNavigationCallback implements ToolbarActivity.NavigationCallback
{
    public final PrinterFunctionMenuActivity activity;

    public PrinterFunctionNavigationCallback(PrinterFunctionMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        PrinterFunctionMenuActivity.startAgreement(this.activity, false, true, false, false);
    }
}
