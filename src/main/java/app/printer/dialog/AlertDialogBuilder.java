/*
 * A plain AlertDialog.Builder subclass that only passes the context on.
 */
package app.printer.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class AlertDialogBuilder extends AlertDialog.Builder {
    public AlertDialogBuilder(Context context) {
        super(context);
    }
}
