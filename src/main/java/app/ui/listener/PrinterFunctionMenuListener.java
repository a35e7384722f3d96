/*
 * Dialog button handler that starts the printer function menu's setup flow with arguments 4 and
 * false on every click. It ignores which button fired it, so every button it is attached to has
 * the same effect.
 */
package app.ui.listener;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterFunctionMenuActivity;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

public class PrinterFunctionMenuListener implements DialogInterface.OnClickListener {
    private final PrinterFunctionMenuActivity activity;
    private final IjCsPrinterExtension extension;

    public PrinterFunctionMenuListener(PrinterFunctionMenuActivity activity, IjCsPrinterExtension extension) {
        this.activity = activity;
        this.extension = extension;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.startSetupFlow(4, false);
    }
}
