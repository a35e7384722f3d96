/*
 * Dialog task that opens the system battery saver settings screen from SelectActivity. If no
 * activity handles that settings action, or the launch is refused with a SecurityException, dialog
 * 7 is shown instead.
 */
package app.ui.listener;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import app.ui.common.dialog.listener.TaskBase;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;

public class BatterySaverSettingsCallback extends TaskBase {
    public final SelectActivity activity;

    public BatterySaverSettingsCallback(SelectActivity ctx) {
        this.activity = ctx;
    }

    /**
     * prepare is left empty, so this task acts only through execute.
     */
    @Override
    public void prepare() {}

    @Override
    public void execute() {
        try {
            activity.startActivity(new Intent("android.settings.BATTERY_SAVER_SETTINGS"));
        } catch (ActivityNotFoundException | SecurityException ignored) {
            activity.showDialog(7);
        }
    }
}
