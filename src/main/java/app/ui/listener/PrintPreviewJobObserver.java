/*
 * Observer that passes each emitted value to openBrowser as a String. A non-null value of another
 * type throws ClassCastException.
 */
package app.ui.listener;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrintPreviewActivity;

public final class PrintPreviewJobObserver implements Observer {

    public final PrintPreviewActivity activity;

    public PrintPreviewJobObserver(PrintPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object obj) {
        activity.openBrowser((String) obj);
    }
}
