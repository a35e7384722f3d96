/*
 * A ProgressDialog that starts non-cancelable and rejects any attempt to make it cancelable again.
 */
package app.printer.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class NonCancelableProgressDialog extends ProgressDialog {

    public NonCancelableProgressDialog(Context context) {
        super(context);
        // These calls go to super because the overrides below ignore false, so they would not set
        // the base state.
        super.setCancelable(false);
        super.setCanceledOnTouchOutside(false);
    }

    @Override
    public void setCancelable(boolean flag) {
        if (flag) {
            // never
            throw new RuntimeException();
        }
    }

    @Override
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        if (canceledOnTouchOutside) {
            // never
            throw new RuntimeException();
        }
    }
}
