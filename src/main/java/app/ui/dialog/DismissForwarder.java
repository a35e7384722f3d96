/*
 * Dismiss listener that forwards to an optional wrapped listener. The RestoreNetworkStateFragment
 * constructor argument is not stored; only the listener is kept.
 */
package app.ui.dialog;

import android.content.DialogInterface;

public class DismissForwarder implements DialogInterface.OnDismissListener {
    public final DialogInterface.OnDismissListener listener;

    public DismissForwarder(RestoreNetworkStateFragment restoreNetworkStateFragment, DialogInterface.OnDismissListener onDismissListener) {
        this.listener = onDismissListener;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public void onDismiss(DialogInterface dialogInterface) {
        DialogInterface.OnDismissListener onDismissListener = this.listener;
        // With a null wrapped listener, dismissal does nothing here.
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialogInterface);
        }
    }
}
