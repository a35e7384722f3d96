/*
 * Dialog click listener that hands the dialog and the clicked button or item index unchanged to
 * SelectActivity.onInfraSetupClicked, which does all of the handling.
 */
package app.ui.listener;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;

public final class SelectDialogClickListener implements
    DialogInterface.OnClickListener {
    public final SelectActivity activity;

    public SelectDialogClickListener(SelectActivity selectActivity) {
        this.activity = selectActivity;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.onInfraSetupClicked(dialogInterface, which);
    }
}
