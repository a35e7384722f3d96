/*
 * When the copy dialog appears, shows or hides its positive button according to the printer's
 * current copy magnification.
 */
package app.ui.listener;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJCopySettingActivity;

public class CopyDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final IJCopySettingActivity activity;

    public CopyDialogShowListener(IJCopySettingActivity iJCopySettingActivity,
        AlertDialog alertDialog) {
        this.activity = iJCopySettingActivity;
        this.dialog = alertDialog;
    }

    public void onShow(DialogInterface dialogInterface) {
        // The button is visible only when getCopyMagnification() returns 1; any other value sets
        // it to GONE, so it also takes no space in the layout.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(activity.printer.getCopyMagnification() == 1 ? View.VISIBLE: View.GONE);
    }
}
