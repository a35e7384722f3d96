/*
 * Observer that casts each emitted value to PanelState and passes it to
 * IJCopyActivity.showChangeParameterDialog; a value of another type throws ClassCastException.
 */
package app.ui.listener;

import androidx.lifecycle.Observer;

import app.cache.panel.PanelState;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJCopyActivity;

public final class IJCopyJobObserver implements Observer {
    public final IJCopyActivity activity;

    public IJCopyJobObserver(IJCopyActivity iJCopyActivity) {
        this.activity = iJCopyActivity;
    }

    public final void onChanged(Object obj) {
        this.activity.showChangeParameterDialog((PanelState) obj);
    }
}
