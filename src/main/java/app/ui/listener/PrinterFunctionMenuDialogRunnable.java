/*
 * Deferred task that shows a yes/no prompt to connect to a named printer, with a wireless setup
 * line above the prompt. The answer goes to BrowserLaunchCallback together with the stored URI.
 * The activity is held only weakly, so if it has been collected by the time the task runs, nothing
 * is shown.
 */
package app.ui.listener;

import android.net.Uri;

import java.lang.ref.WeakReference;

import app.print.context.PrinterHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterFunctionMenuActivity;

public class PrinterFunctionMenuDialogRunnable implements Runnable {
    private final WeakReference activityRef;
    private final String name;
    private final Uri uri;

    public PrinterFunctionMenuDialogRunnable(WeakReference activityRef, String name, Uri uri) {
        this.activityRef = activityRef;
        this.name = name;
        this.uri = uri;
    }

    @Override
    public void run() {
        PrinterFunctionMenuActivity activity = (PrinterFunctionMenuActivity) this.activityRef.get();
        if (activity != null) {
            String name = this.name;
            Uri uri = this.uri;
            // The flag is set before the dialog is built, so the activity records the warning as
            // shown even before it appears on screen.
            activity.mWarningDialogShown = true;
            StringBuilder message = new StringBuilder();
            message.append(activity.getString(R.string.cmn_startup_wireless_setup_for_printer));
            message.append("\n");
            message.append(activity.getString(R.string.id_dialog_confirm_connect_to, new Object[]{name}));
            PrinterHelper.createYesNoDialog(activity, null, message.toString(), new BrowserLaunchCallback(activity, uri)).show();
        }
    }
}
