/*
 * Item-click handler for the printer list that selects a printer. When trimming must be cleared,
 * it first tries to carry the current printer's image paper size over to the chosen printer. If
 * that fails, it asks for confirmation instead of selecting.
 */
package app.ui.listener;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import app.print.context.PrinterHelper;
import print.settings2.IjPrinter;
import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;
import printer.device.DeviceInfo;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterSelectActivity;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import app.printer.status.NetworkPrinterInfo;

public class PrinterSelectItemClickListener implements AdapterView.OnItemClickListener {
    public final PrinterSelectActivity activity;

    public PrinterSelectItemClickListener(PrinterSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DeviceInfo printer = activity.printers.get(position);

        // Network printer entries cannot be selected here, so the click is ignored.
        if (printer instanceof NetworkPrinterInfo) {
            return;
        }
        // If trimming data remains, check the paper size before changing the printer.
        if (activity.clearTrimming) {
            // Keeps the previously checked row checked, because the new selection only happens
            // later.
            activity.listView.setItemChecked(activity.checkedPosition, true);

            DeviceInfo currentPrinter =
                    new PrinterManager(activity).getCurrentPrinter();
            // The paper size is read from the current printer, so it must be a PrinterDevice;
            // otherwise an InternalError is thrown.
            if (! (currentPrinter instanceof PrinterDevice)) {
                throw new InternalError("Current Printer must be IjPrinter.");
            }
            int curSize = ((PrinterDevice)currentPrinter).getImgPrintPaperSize();

            // Stays false for printers of neither type, so those always go to the confirmation
            // dialog.
            boolean result = false;
            if (printer instanceof IjCsPrinterExtension) {
                result = IjCsPrinterExtension
                        .applyTrimmingSize(activity,
                                (IjCsPrinterExtension) printer, curSize);
            } else if (printer instanceof IjPrinter) {
                result = IjPrinter
                        .applyPaperSize(activity, (IjPrinter) printer, curSize);
            }
            if (!result) {
                // The confirm listener receives the position of the chosen printer.
                AlertDialog dialog = PrinterHelper
                        .createYesNoDialog(activity,
                                null,
                                activity.getResources()
                                        .getString(R.string.printersetting_alert_printer_change_with_paper_settings_removal),
                                new PrinterSelectConfirmListener(activity, position)
                        );
                dialog.show();
                // Do not select a printer because it is still waiting for confirmation.
                return;
            }
        }
        // Reached when there is no trimming to clear, or after the paper size was applied.
        PrinterSelectActivity.selectPrinter(activity,position);
    }
}
