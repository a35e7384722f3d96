/*
 * Handler callback for the print preview screen that acts only on message code 2, showing an
 * open-scan error dialog. Cancelling that dialog finishes the activity, and all other codes are
 * ignored.
 */
package app.ui.listener;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import app.print.context.PrinterHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrintPreviewActivity;

public class PrintPreviewMessageHandler implements Handler.Callback {

    private final PrintPreviewActivity activity;

    public PrintPreviewMessageHandler(PrintPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == 2) {
            AlertDialog dialog = PrinterHelper.createMessageDialog(activity, activity.getString(R.string.scanner_error_application_title), activity.getString(R.string.cmn_open_scan_error_open_message));
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override // android.content.DialogInterface.OnCancelListener
                public void onCancel(DialogInterface dialog) {
                    activity.finish();
                }
            });
            dialog.show();
        }
        // Returning false lets the Handler's own handleMessage still run for every message,
        // including code 2.
        return false;
    }
}
