/*
 * LiveData observer that casts each emitted value to String and passes it to the main activity's
 * openBrowser; a non-String value fails the cast.
 */
package app.ui.listener;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterMainActivity;

public final class PrinterMainObserver implements Observer {

    @Override
    public final void onChanged(Object e) {
        activity.openBrowser((String) e);
    }

    public final PrinterMainActivity activity;
    public PrinterMainObserver(PrinterMainActivity ctx) {
        super();
        this.activity = ctx;
    }
}
