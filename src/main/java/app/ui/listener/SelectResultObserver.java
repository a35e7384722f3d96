/*
 * Observer that forwards each change to onPhotoPrintSelectConfirmed. Its cast to Void means any
 * non-null value throws ClassCastException.
 */
package app.ui.listener;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;

public final class SelectResultObserver implements Observer {

    public final SelectActivity activity;

    public SelectResultObserver(SelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object obj) {
        activity.onPhotoPrintSelectConfirmed((Void) obj);
    }
}
