package app.ui.listener;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;

public final class SelectLocationDeclineListener implements DialogInterface.OnClickListener {

    public final SelectActivity activity;

    public SelectLocationDeclineListener(SelectActivity activity) {
        this.activity = activity;
    }

    /**
     * Passes the dialog and the clicked button or item index unchanged to onPermissionDialogClosed.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        activity.onPermissionDialogClosed(dialogInterface, which);
    }
}
