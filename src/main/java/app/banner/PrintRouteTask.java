/*
 * Opens the print screen for a list of loaded items once loading ends. After it dismisses the
 * task's dialog and returns early on cancel, it stores a prepared intent in the host's
 * pendingIntent. That intent targets the preview screen when the current printer is a
 * PrinterDevice and the printer main screen otherwise, and it carries print and misc parameters.
 * If fewer URIs resolved than were requested, an information dialog is shown and the launch waits
 * for it to be dismissed; otherwise the launch happens at once.
 */
package app.banner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import app.menu.ParcelableItem;
import app.menu.PrinterSettings;
import app.print.context.PrinterHelper;
import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;
import app.printer.dialog.AlertDialogBuilder;

import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrintPreviewActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterMainActivity;

public class PrintRouteTask implements Runnable {

    /**
     * Placed as-is into the print parameters. It is a raw List, so element types are not checked
     * here.
     */
    public final List items;
    public final EulaActivity.ImageLoadTask holder;

    public PrintRouteTask(EulaActivity.ImageLoadTask holder, List items) {
        this.holder = holder;
        this.items = items;
    }

    public final void launchPrintIntent(Intent intent) {
        if ((holder.sourceUrl != null) && (holder.sourceUrl.equals("canonij1albumservice://"))) {
            holder.hostActivity.startActivityForResult(intent, 4);
        }
        else {
            holder.hostActivity.startActivity(intent);
            holder.hostActivity.finish();
        }
    }

    @Override
    public void run() {
        try {
            if (holder.dialog != null) {
                PrinterHelper.dismissDialogSafely(holder.dialog);
                holder.dialog = null;
            }

            if (holder.cancelled) {
                return;
            }

            // Kept on the host instead of in a local variable, so the dismiss listener below
            // launches this same prepared intent.
            holder.hostActivity.pendingIntent = PrinterHelper.copyIntent(holder.hostActivity.getIntent());

            final PrinterManager printerManager = new PrinterManager(MyApplication.getAppContext());
            // Held as Object. Only a PrinterDevice counts as a known printer, so null or any other
            // type routes to PrinterMainActivity.
            final Object printer = printerManager.getCurrentPrinter();

            if (printer instanceof PrinterDevice) {
                holder.hostActivity.pendingIntent.setClass(holder.hostActivity, PrintPreviewActivity.class);
            }
            else {
                holder.hostActivity.pendingIntent.setClass(holder.hostActivity, PrinterMainActivity.class);
            }

            ParcelableItem params = holder.hostActivity.getPrintParams(holder.hostActivity.pendingIntent);
            params.items = items;
            holder.hostActivity.pendingIntent.putExtra("params.PRINT", params);

            PrinterSettings miscParams = holder.hostActivity.getMiscParams(holder.hostActivity.pendingIntent);
            miscParams.printMode = 0;
            miscParams.inSetupFlow = holder.hostActivity.inSetupFlow;
            miscParams.callerPackage = holder.sourceUrl;
            // True only for the exact album-service string, the same test launchPrintIntent uses
            // to choose a launch for result.
            miscParams.fromApricot = (holder.sourceUrl != null) && (holder.sourceUrl.equals("canonij1albumservice://"));

            // launchParam is set only when exactly one print setting exists; otherwise it keeps
            // the value from getMiscParams.
            if (holder.hostActivity.printSettingCount == 1) {
                miscParams.launchParam = 1;
            }
            holder.hostActivity.pendingIntent.putExtra("params.MISC", miscParams);

            // not every item could be resolved: inform the user before launching
            if (holder.resultUris.size() != holder.totalCount) {
                // The OK button has no click listener, so dismissal is what triggers the launch,
                // however it happens. Example: with totalCount 5 and 4 resolved URIs, the dialog
                // shows first and the print screen opens after it closes.
                final DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        launchPrintIntent(holder.hostActivity.pendingIntent);
                    }
                };

                final AlertDialog dialog = new AlertDialogBuilder(holder.hostActivity)
                                .setTitle(R.string.TXT_PRINT_ONE)
                                .setMessage(R.string.TXT_ONE_IMAGE)
                                .setPositiveButton(R.string.TXT_OK, null)
                                .create();

                dialog.setOnDismissListener(listener);
                dialog.show();
            }
            else {
                launchPrintIntent(holder.hostActivity.pendingIntent);
            }
        }
        catch (Exception e) {
            // Failures are only logged, so the host activity stays open and no print screen is
            // started.
            Log.e("PrintRouteTask", "Failed to start print screen", e);
        }
    }
}
