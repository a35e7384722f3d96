/*
 * Observer that treats each emission as a bare event: the value, cast to Void, goes to
 * SelectActivity.onOpenHelpPage.
 */
package app.ui.listener;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;

public final class SelectResetObserver implements Observer {
    public final SelectActivity activity;

    public SelectResetObserver(SelectActivity selectActivity) {
        this.activity = selectActivity;
    }

    public final void onChanged(Object obj) {
        this.activity.onOpenHelpPage((Void) obj);
    }
}
