/*
 * LiveData observer that forwards each emission to the select activity's onNavigationClosed. The
 * value is cast to Void, so in practice only null gets through.
 */
package app.ui.listener;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;

public final class SelectVoidObserver implements Observer {
    private final SelectActivity activity;

    public SelectVoidObserver(SelectActivity activity) {
        this.activity = activity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object it) {
        this.activity.onNavigationClosed((Void) it);
    }
}
