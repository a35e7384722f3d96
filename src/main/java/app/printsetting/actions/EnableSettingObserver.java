/*
 * On any change, with the value ignored, saves the printer settings with the flag true, and
 * printing starts only after that save call.
 */
package app.printsetting.actions;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.ijprintsetting.IJPrintSettingActivity;

public class EnableSettingObserver implements Observer {
    public final IJPrintSettingActivity activity;

    public EnableSettingObserver(IJPrintSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Object ignored) {
        IJPrintSettingActivity.savePrinterSettings(activity, true);
        IJPrintSettingActivity.startPrinting(activity);
    }
}
