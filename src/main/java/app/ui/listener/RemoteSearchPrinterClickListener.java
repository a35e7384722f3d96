/*
 * Dialog click listener that opens SearchPrinterActivity from the remote converter screen with
 * request code 1, so the result comes back to that activity's result handling.
 */
package app.ui.listener;

import android.content.DialogInterface;
import android.content.Intent;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.RemoteFileConverterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SearchPrinterActivity;

public class RemoteSearchPrinterClickListener implements DialogInterface.OnClickListener {
    public final RemoteFileConverterActivity activity;

    public RemoteSearchPrinterClickListener(RemoteFileConverterActivity remoteFileConverterActivity) {
        this.activity = remoteFileConverterActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // copyIntentParams builds the new intent from the activity's own intent, so the copied
        // parameters reach the search screen; setClass then points it at SearchPrinterActivity.
        Intent searchIntent = activity.copyIntentParams(activity.getIntent());
        searchIntent.setClass(activity, SearchPrinterActivity.class);
        activity.startActivityForResult(searchIntent, 1);
    }
}
