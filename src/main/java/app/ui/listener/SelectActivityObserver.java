/*
 * Forwards each observed value, cast to String, to the select activity's showWebBrariZo. A value
 * that is not a String makes the cast throw.
 */
package app.ui.listener;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;

public final class SelectActivityObserver implements Observer {
    public final SelectActivity activity;

    public SelectActivityObserver(SelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(java.lang.Object obj) {
        activity.showWebBrariZo((java.lang.String) obj);
    }
}
