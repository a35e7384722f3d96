/*
 * Behaves like DismissForwarder and SecondDismissForwarder: the fragment argument is dropped and
 * onDismiss goes to the wrapped listener.
 */
package app.ui.dialog;

import android.content.DialogInterface;

public class ThirdDismissForwarder implements DialogInterface.OnDismissListener {
    public final DialogInterface.OnDismissListener listener;

    public ThirdDismissForwarder(RestoreNetworkStateFragment restoreNetworkStateFragment, DialogInterface.OnDismissListener onDismissListener) {
        this.listener = onDismissListener;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public void onDismiss(DialogInterface dialogInterface) {
        DialogInterface.OnDismissListener onDismissListener = this.listener;
        // A null wrapped listener turns dismissal into a no-op instead of a NullPointerException.
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialogInterface);
        }
    }
}
