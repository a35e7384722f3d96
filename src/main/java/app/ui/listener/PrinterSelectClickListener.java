/*
 * Click handler for a printer row button that confirms a printer change. It looks up the printer
 * by the view's tag, compares it with the current printer, and shows an OK/Cancel dialog whose
 * listeners both receive that comparison.
 */
package app.ui.listener;

import android.app.AlertDialog;
import android.view.View;

import app.device.printer.PrinterManager;
import app.printer.dialog.AlertDialogBuilder;
import printer.device.DeviceInfo;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterSelectActivity;

public class PrinterSelectClickListener implements View.OnClickListener{
    public final PrinterSelectActivity activity;

    public PrinterSelectClickListener(PrinterSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The tag must be the Integer row position; any other type throws on the cast.
        int position = (Integer) v.getTag();

        DeviceInfo printerInfo = activity.printers.get(position);

        PrinterManager printerManager = new PrinterManager(activity);
        DeviceInfo currentPrinter = printerManager.getCurrentPrinter();
        boolean selectCurrentPrinter = printerInfo.equals(currentPrinter);

        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        // The message about removing paper settings is shown only when trimming must be cleared
        // and the chosen printer is the current one.
        if (activity.clearTrimming && selectCurrentPrinter) {
            builder.setMessage(R.string.printersetting_alert_printer_change_with_completion_of_paper_settings_removal);
        } else {
            builder.setMessage(R.string.printersetting_alert_printer_change);
        }
        builder.setPositiveButton(R.string.ok, new PrinterRemoveListener(activity,
                selectCurrentPrinter, printerInfo, position))
                .setNegativeButton(R.string.cancel, new TrimmingCancelListener(activity,
                        selectCurrentPrinter));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
