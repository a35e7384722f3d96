/*
 * Observer that casts each emitted value to Void, so it carries no data, and passes it to
 * SelectActivity.onPhotoPrintSelectCancelled as a plain event signal.
 */
package app.ui.listener;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;

public final class SelectClearObserver implements Observer {
    public final SelectActivity activity;

    public SelectClearObserver(SelectActivity selectActivity) {
        this.activity = selectActivity;
    }

    public final void onChanged(Object obj) {
        this.activity.onPhotoPrintSelectCancelled((Void) obj);
    }
}
