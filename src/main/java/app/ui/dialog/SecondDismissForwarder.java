/*
 * Forwards onDismiss to the wrapped listener when it is not null; the fragment passed to the
 * constructor is ignored.
 */
package app.ui.dialog;

import android.content.DialogInterface;

public class SecondDismissForwarder implements DialogInterface.OnDismissListener {
    public final DialogInterface.OnDismissListener listener;

    public SecondDismissForwarder(RestoreNetworkStateFragment restoreNetworkStateFragment, DialogInterface.OnDismissListener onDismissListener) {
        this.listener = onDismissListener;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public void onDismiss(DialogInterface dialogInterface) {
        DialogInterface.OnDismissListener onDismissListener = this.listener;
        // With a null listener, dismissal does nothing here and throws nothing.
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialogInterface);
        }
    }
}
