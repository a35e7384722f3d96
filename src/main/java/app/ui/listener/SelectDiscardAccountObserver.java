/*
 * Observer that forwards each change to onDiscardAccountNavigation. The value is cast to Void, so
 * any non-null value throws ClassCastException.
 */
package app.ui.listener;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;

public final class SelectDiscardAccountObserver implements Observer {

    public final SelectActivity activity;

    public SelectDiscardAccountObserver(SelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object obj) {
        activity.onDiscardAccountNavigation((Void) obj);
    }
}
