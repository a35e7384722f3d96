/*
 * Button handler that cancels its dialog on click. Unlike dismiss, cancel also notifies the
 * dialog's OnCancelListener before closing it.
 */
package app.ui.dialog;

import android.content.DialogInterface;

/**
 * Default Cancel button listener.
 */
public class DialogCancelOnClickListener implements DialogInterface.OnClickListener {
    /**
     * constructor.
     */
    public DialogCancelOnClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
