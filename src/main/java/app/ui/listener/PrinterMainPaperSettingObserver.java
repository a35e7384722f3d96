/*
 * Shows the activity's paper setting change dialog for each value it observes; a value that is not
 * a PanelState throws ClassCastException at the cast.
 */
package app.ui.listener;

import androidx.lifecycle.Observer;

import app.cache.panel.PanelState;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterMainActivity;

public final class PrinterMainPaperSettingObserver implements Observer {
    public final PrinterMainActivity activity;

    public PrinterMainPaperSettingObserver(PrinterMainActivity printerMainActivity) {
        this.activity = printerMainActivity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // A null value passes the cast unchanged.
        this.activity.showPaperSettingChangeDialog((PanelState) obj);
    }
}
