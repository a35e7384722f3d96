/*
 * LiveData observer that passes each emitted string to the select activity's onSetupRequested. A
 * non-String value makes the cast throw ClassCastException.
 */
package app.ui.listener;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;

public final class SelectStringObserver implements Observer {
    private final SelectActivity activity;

    public SelectStringObserver(SelectActivity activity) {
        this.activity = activity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object it) {
        this.activity.onSetupRequested((String) it);
    }
}
