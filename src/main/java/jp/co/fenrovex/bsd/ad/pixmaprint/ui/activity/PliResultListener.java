/*
 * Receives the result of a PLI setting run. Unless the activity is finishing, it posts a
 * ResultRunnable with that result to the UI thread and then stops the launcher.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import app.menu.PliSettingLauncher;

public class PliResultListener implements PliSettingLauncher.ResultListener {
    public final PrinterFunctionMenuActivity activity;

    public PliResultListener(PrinterFunctionMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int result) {
        if (!this.activity.isFinishing()) {
            this.activity.runOnUiThread(new ResultRunnable(this, result));
            this.activity.mPliSettingLauncher.stop();
        }
    }
}
