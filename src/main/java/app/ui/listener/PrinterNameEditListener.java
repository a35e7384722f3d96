/*
 * Long-pressing a printer row opens a rename dialog, but only for PrinterDevice or PrinterSettings
 * entries. The dialog's text field is filled with the current nickname. Its save button goes to
 * PrinterNameSaveListener with the same position, which reads the field back by the same view id.
 */
package app.ui.listener;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import app.device.printer.PrinterDevice;
import app.notice.AnalyticsTracker;
import app.printer.dialog.AlertDialogBuilder;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterSelectActivity;
import printer.PrinterSettings;
import printer.device.DeviceInfo;

public class PrinterNameEditListener implements AdapterView.OnItemLongClickListener {

    public final PrinterSelectActivity activity;

    public PrinterNameEditListener(PrinterSelectActivity ctx) {
        activity = ctx;
    }

    /**
     * Returns true in every case, so the long press is consumed even when the row cannot be
     * renamed.
     */
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        DeviceInfo printer = activity.printers.get(position);
        if (canRename(printer)) {
            AnalyticsTracker.trackEvent("ChangePrinterName");
            AlertDialog dialog = new AlertDialogBuilder(activity)
                    .setMessage(2131820670)
                    .setPositiveButton(2131821172, new PrinterNameSaveListener(activity, position))
                    .setNegativeButton(2131821155, null)
                    .create();
            View content = LayoutInflater.from(activity).inflate(2131493000, null);
            EditText nameEdit = (EditText) content.findViewById(2131296846);
            DeviceInfo selected = activity.printers.get(position);
            if (selected instanceof PrinterDevice) {
                nameEdit.setText(((PrinterDevice) selected).getNickname());
            } else if (selected instanceof PrinterSettings) {
                nameEdit.setText(((PrinterSettings) selected).nickname);
            }
            // The custom view is attached after create() and before show(), with zero spacing
            // around it.
            dialog.setView(content, 0, 0, 0, 0);
            dialog.show();
        }
        return true;
    }

    private boolean canRename(DeviceInfo host) {
        return host instanceof PrinterDevice || host instanceof PrinterSettings;
    }
}
