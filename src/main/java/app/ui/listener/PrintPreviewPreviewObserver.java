/*
 * LiveData observer that hands each emitted panel state to the preview activity's
 * showPaperSettingForceDialog. A value that is not a PanelState makes the cast throw
 * ClassCastException.
 */
package app.ui.listener;

import androidx.lifecycle.Observer;

import app.cache.panel.PanelState;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrintPreviewActivity;

public final class PrintPreviewPreviewObserver implements Observer {
    private final PrintPreviewActivity activity;

    public PrintPreviewPreviewObserver(PrintPreviewActivity activity) {
        this.activity = activity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object state) {
        this.activity.showPaperSettingForceDialog((PanelState) state);
    }
}
