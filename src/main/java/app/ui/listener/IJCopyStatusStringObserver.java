/*
 * Observer that passes each emitted value, cast to String, to IJCopyActivity.openUrl; a null value
 * passes through the cast unchanged.
 */
package app.ui.listener;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJCopyActivity;

public final class IJCopyStatusStringObserver implements Observer {
    public final IJCopyActivity activity;

    public IJCopyStatusStringObserver(IJCopyActivity iJCopyActivity) {
        this.activity = iJCopyActivity;
    }

    public final void onChanged(Object obj) {
        this.activity.openUrl((String) obj);
    }
}
