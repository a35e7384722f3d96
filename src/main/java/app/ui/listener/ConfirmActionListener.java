/*
 * Dialog button handler that calls ToolbarActivity.openRestoreNetwork with the activity and the
 * printer captured at construction, whichever button it is attached to, since the button index is
 * ignored.
 */
package app.ui.listener;

import android.content.DialogInterface;

import app.device.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ToolbarActivity;

public class ConfirmActionListener implements DialogInterface.OnClickListener
{
    public final ToolbarActivity activity;
    public final PrinterDevice printerInfo;

    public ConfirmActionListener(ToolbarActivity activity, PrinterDevice deviceInfo) {
        this.activity = activity;
        this.printerInfo = deviceInfo;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        ToolbarActivity.openRestoreNetwork(this.activity, this.printerInfo);
    }
}
