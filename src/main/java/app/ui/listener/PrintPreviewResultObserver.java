/*
 * LiveData observer that links a panel-state stream to the preview activity's paper-setting change
 * dialog. It keeps the activity for its whole lifetime, and any non-PanelState value fails the
 * cast with ClassCastException.
 */
package app.ui.listener;

import androidx.lifecycle.Observer;

import app.cache.panel.PanelState;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrintPreviewActivity;

/**
 * Passes each panel state to showPaperSettingChangeDialog; null passes the cast unchanged.
 */
public final class PrintPreviewResultObserver implements Observer {
    private final PrintPreviewActivity activity;

    public PrintPreviewResultObserver(PrintPreviewActivity activity) {
        this.activity = activity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object state) {
        this.activity.showPaperSettingChangeDialog((PanelState) state);
    }
}
