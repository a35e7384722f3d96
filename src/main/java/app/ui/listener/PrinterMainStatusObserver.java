/*
 * Observer that casts each changed value to String and passes it to the activity's launchBrowser.
 * A non-String value throws ClassCastException at the cast.
 */
package app.ui.listener;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterMainActivity;

public final class PrinterMainStatusObserver implements Observer {
    public final PrinterMainActivity activity;

    public PrinterMainStatusObserver(PrinterMainActivity printerMainActivity) {
        this.activity = printerMainActivity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        this.activity.launchBrowser((String) obj);
    }
}
