/*
 * Saves the nickname typed in the rename dialog. It updates the printer entry at the stored
 * position and saves it through the activity's networkComponents. It then refreshes the adapter's
 * displayed name.
 */
package app.ui.listener;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import app.device.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterSelectActivity;
import printer.PrinterSettings;
import printer.device.DeviceInfo;

public class PrinterNameSaveListener implements DialogInterface.OnClickListener {

    public final PrinterSelectActivity activity;
    public final int position;

    public PrinterNameSaveListener(PrinterSelectActivity ctx, int pos) {
        activity = ctx;
        position = pos;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EditText edit = (EditText) ((AlertDialog) dialog).findViewById(2131296846);
        String value = edit.getText().toString();
        // An empty name returns at once, leaving the printer, saved data and list unchanged.
        if (value.equals("")) {
            return;
        }

        DeviceInfo printer = activity.printers.get(position);
        if (printer instanceof PrinterDevice) {
            PrinterDevice device = (PrinterDevice) printer;
            device.setNickname(value);
            activity.networkComponents.save(device);
        } else if (printer instanceof PrinterSettings) {
            PrinterSettings settings = (PrinterSettings) printer;
            settings.nickname = value;
            activity.networkComponents.save(settings);
        }

        // The adapter keeps its own names list, so position must index both lists;
        // notifyDataSetChanged then redraws the row.
        PrinterSelectActivity.PrinterAdapter adapter = activity.adapter;
        adapter.names.set(position, value);
        activity.adapter.notifyDataSetChanged();
    }
}
