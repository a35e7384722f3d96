/*
 * Passes each observed value, cast to String, to the select activity's onSsidSearchCancelled, so
 * the observed data must carry String values or null.
 */
package app.ui.listener;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;

public final class SelectMessageObserver implements Observer {
    public final SelectActivity activity;

    public SelectMessageObserver(SelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(java.lang.Object obj) {
        activity.onSsidSearchCancelled((java.lang.String) obj);
    }
}
