package app.ui.listener;

import androidx.lifecycle.Observer;

import app.cache.panel.PanelState;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterMainActivity;

public final class PrinterMainStateObserver2 implements Observer {
    public final PrinterMainActivity activity;

    public PrinterMainStateObserver2(PrinterMainActivity printerMainActivity) {
        this.activity = printerMainActivity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        this.activity.showPaperSettingChangeDialog((PanelState) obj);
    }
}
