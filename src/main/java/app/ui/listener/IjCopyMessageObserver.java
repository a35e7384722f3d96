/*
 * Forwards each observed value to the copy activity's launchBrowser, casting it to String, so the
 * observed data must hold strings or null.
 */
package app.ui.listener;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJCopyActivity;

public final class IjCopyMessageObserver implements Observer {
    public final IJCopyActivity activity;

    public IjCopyMessageObserver(IJCopyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(java.lang.Object obj) {
        activity.launchBrowser((java.lang.String) obj);
    }
}
