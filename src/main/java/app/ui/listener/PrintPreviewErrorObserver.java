/*
 * Observer that forwards each change to refreshNoticeState. The value is cast to Void, so any
 * non-null value throws ClassCastException.
 */
package app.ui.listener;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrintPreviewActivity;

public final class PrintPreviewErrorObserver implements Observer {

    public final PrintPreviewActivity activity;

    public PrintPreviewErrorObserver(PrintPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object obj) {
        activity.refreshNoticeState((Void) obj);
    }
}
