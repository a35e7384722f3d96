/*
 * Task whose prepare step disables the auto-setting row and whose execute step resets the auto
 * setting through the activity's static helper.
 */
package app.printsetting.actions;

import app.ui.common.dialog.listener.TaskBase;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.ijprintsetting.IJPrintSettingActivity;

public class ResetSettingAction extends TaskBase {
    public final IJPrintSettingActivity activity;

    public ResetSettingAction(IJPrintSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void prepare() {
        activity.autoSettingRow.setRowEnabled(false);
    }

    @Override
    public void execute() {
        IJPrintSettingActivity.resetAutoSettingFromActivity(activity);
    }
}
