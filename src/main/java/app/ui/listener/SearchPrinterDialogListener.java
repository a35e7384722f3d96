/*
 * Dialog button handler that opens SearchPrinterActivity with a copy of the current intent's
 * parameters. Any button does this, since which is ignored.
 */
package app.ui.listener;

import android.content.DialogInterface;
import android.content.Intent;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ImageSelectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SearchPrinterActivity;

public class SearchPrinterDialogListener implements DialogInterface.OnClickListener {
    public final ImageSelectActivity activity;

    public SearchPrinterDialogListener(ImageSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = activity.copyIntentParams(
                activity.getIntent());
        // Only the target class changes, so the copied extras carry over to the printer search.
        intent.setClass(activity, SearchPrinterActivity.class);
        activity.startActivity(intent);
    }
}
