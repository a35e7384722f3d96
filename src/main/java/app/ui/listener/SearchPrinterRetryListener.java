/*
 * Dialog button handler that restarts the printer search: it copies the current intent's
 * parameters, points the copy at SearchPrinterActivity, sets called_on_error_case to true, and
 * starts that activity.
 */
package app.ui.listener;

import android.content.DialogInterface;
import android.content.Intent;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SearchPrinterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;

public class SearchPrinterRetryListener implements DialogInterface.OnClickListener
{
    public final SelectActivity activity;

    public SearchPrinterRetryListener(SelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The selection activity itself is not finished here and stays beneath the new screen.
        Intent retryIntent = this.activity.copyIntentParams(this.activity.getIntent());
        retryIntent.setClass(this.activity, SearchPrinterActivity.class);
        retryIntent.putExtra("called_on_error_case", true);
        this.activity.startActivity(retryIntent);
    }
}
