/*
 * Dialog button handler whose click only cancels the dialog, which runs that dialog's cancel
 * listener and then dismisses it.
 */
package app.ui.dialog;

import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener {
    public CancelClickListener(RestoreNetworkStateFragment restoreNetworkStateFragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
