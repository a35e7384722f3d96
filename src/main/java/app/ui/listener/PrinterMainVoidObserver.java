/*
 * Observer that forwards each change to the activity's observeSettingUpdates. Because the value is
 * cast to Void, only null passes the cast.
 */
package app.ui.listener;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterMainActivity;

public final class PrinterMainVoidObserver implements Observer {
    public final PrinterMainActivity activity;

    public PrinterMainVoidObserver(PrinterMainActivity printerMainActivity) {
        activity = printerMainActivity;
    }

    @Override
    public final void onChanged(final Object obj) {
        activity.observeSettingUpdates((Void)obj);
    }
}
