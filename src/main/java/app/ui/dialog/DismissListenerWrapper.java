/*
 * Forwards each dialog dismiss event to the wrapped listener, and does nothing when that listener
 * is null. RestoreNetworkStateFragment installs it on its notice dialog through
 * setDismissListener.
 */
package app.ui.dialog;

import android.content.DialogInterface;

public class DismissListenerWrapper implements DialogInterface.OnDismissListener {
    public final DialogInterface.OnDismissListener listener;

    public DismissListenerWrapper(RestoreNetworkStateFragment restoreNetworkStateFragment, DialogInterface.OnDismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.listener != null) {
            this.listener.onDismiss(dialog);
        }
    }
}
