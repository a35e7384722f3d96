/*
 * LiveData observer that opens each emitted string as a URL through the preview activity's
 * openBrowserWithUrl. Values must be strings or null, or the cast throws.
 */
package app.ui.listener;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrintPreviewActivity;

public final class PrintPreviewStringObserver implements Observer {
    private final PrintPreviewActivity activity;

    public PrintPreviewStringObserver(PrintPreviewActivity activity) {
        this.activity = activity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object it) {
        this.activity.openBrowserWithUrl((String) it);
    }
}
