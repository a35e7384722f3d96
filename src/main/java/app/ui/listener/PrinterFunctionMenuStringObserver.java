/*
 * Observer that casts each emitted value to String and passes it to openPaperReplacement; a
 * non-String value throws ClassCastException.
 */
package app.ui.listener;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterFunctionMenuActivity;

public final class PrinterFunctionMenuStringObserver implements Observer
{
    public final PrinterFunctionMenuActivity activity;

    public PrinterFunctionMenuStringObserver(PrinterFunctionMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object object) {
        activity.openPaperReplacement((String) object);
    }
}
