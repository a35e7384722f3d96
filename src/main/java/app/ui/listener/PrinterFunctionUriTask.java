/*
 * Runnable that resolves a URI for a printer and opens it in the browser. It posts showing dialog
 * 1 to the handler, resolves the URI on whatever thread runs the task, then posts a step that
 * removes the dialog and opens the resolved URI, or the fallback URI given at construction when
 * resolution returns null.
 */
package app.ui.listener;

import android.net.Uri;
import android.os.Handler;

import app.print.settings.PrinterDevice;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterFunctionMenuActivity;

public class PrinterFunctionUriTask implements Runnable
{
    public final PrinterFunctionMenuActivity activity;
    public final Handler handler;
    public final PrinterDevice printerInfo;
    public final Uri uri;

    public PrinterFunctionUriTask(PrinterFunctionMenuActivity printerFunctionMenuActivity, Handler handler, PrinterDevice printerDevice, Uri uri) {
        this.activity = printerFunctionMenuActivity;
        this.handler = handler;
        this.printerInfo = printerDevice;
        this.uri = uri;
    }

    @Override
    public void run() {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                PrinterFunctionUriTask.this.activity.showDialog(1);
            }
        });
        // Both posts go to the same handler in order, so the dialog is shown before the step that
        // removes it.
        final Uri resolvedUri = PrinterFunctionMenuActivity.resolveEidUri(this.activity, this.printerInfo);
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                PrinterFunctionUriTask.this.onUriResolved(resolvedUri);
            }
        });
    }

    private void onUriResolved(Uri uri) {
        this.activity.removeDialog(1);
        if (uri == null) {
            PrinterFunctionMenuActivity.openInBrowser(this.activity, this.uri);
        } else {
            PrinterFunctionMenuActivity.openInBrowser(this.activity, uri);
        }
    }
}
