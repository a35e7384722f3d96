/*
 * When executed, sets the printer-select activity's result to RESULT_OK with the clear-trimming
 * extra set to true. It then selects the printer at the index given to the constructor.
 */
package app.ui.listener;

import android.app.Activity;
import android.content.Intent;

import app.ui.common.dialog.listener.TaskBase;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterSelectActivity;

public class ClearTrimmingTask extends TaskBase {
    public final PrinterSelectActivity activity;
    public final int index;

    public ClearTrimmingTask(PrinterSelectActivity activity, int index) {
        super();
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void execute() {
        final Intent intent = new Intent();
        intent.putExtra("params.RESULT_PARAMS_FLG_CLEAR_TRIMMING", true);
        activity.setResult(Activity.RESULT_OK, intent);
        PrinterSelectActivity.selectPrinter(activity, index);
    }
}
