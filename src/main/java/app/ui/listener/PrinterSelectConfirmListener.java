package app.ui.listener;

import android.app.Activity;
import android.content.Intent;

import app.ui.common.dialog.listener.TaskBase;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterSelectActivity;

/**
 * "Yes" of the confirmation that switching printers removes the paper (trimming) settings: tells
 * the caller to clear its trimming and selects the printer at position.
 */
public class PrinterSelectConfirmListener extends TaskBase {
    public final PrinterSelectActivity activity;
    public final int position;

    public PrinterSelectConfirmListener(PrinterSelectActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void execute() {
        Intent intent = new Intent();
        intent.putExtra("params.RESULT_PARAMS_FLG_CLEAR_TRIMMING", true);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.clearTrimming = false;
        PrinterSelectActivity.selectPrinter(activity, position);
    }
}
