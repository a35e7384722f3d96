/*
 * Dialog button handler whose click does nothing, so the button only closes the dialog, as Android
 * does for standard alert buttons.
 */
package app.ui.listener;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterFunctionMenuActivity;

public class PrinterMenuNoOpListener implements DialogInterface.OnClickListener {
    public PrinterMenuNoOpListener(PrinterFunctionMenuActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
