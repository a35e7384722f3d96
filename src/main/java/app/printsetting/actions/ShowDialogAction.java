/*
 * Task whose execute shows the activity dialog with the id fixed at construction; it overrides
 * nothing else from TaskBase.
 */
package app.printsetting.actions;

import app.ui.common.dialog.listener.TaskBase;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.ijprintsetting.IJPrintSettingActivity;

public class ShowDialogAction extends TaskBase {
    public final IJPrintSettingActivity activity;
    public final int dialogId;

    public ShowDialogAction(IJPrintSettingActivity activity, int id) {
        this.activity = activity;
        this.dialogId = id;
    }

    @Override
    public void execute() {
        activity.showDialog(dialogId);
    }
}
