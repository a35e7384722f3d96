/*
 * On any change, with the value ignored, saves the activity's printer settings with the flag
 * false, unlike EnableSettingObserver, which passes true.
 */
package app.printsetting.actions;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.ijprintsetting.IJPrintSettingActivity;

public class DisableSettingObserver implements Observer {
    public final IJPrintSettingActivity activity;

    public DisableSettingObserver(IJPrintSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Object ignored) {
        IJPrintSettingActivity.savePrinterSettings(activity, false);
    }
}
