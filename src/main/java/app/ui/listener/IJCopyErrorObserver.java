/*
 * Observer that casts each emitted value to CheckBoxModel and passes it to
 * IJCopyActivity.observeCopyState; a value of any other type throws ClassCastException.
 */
package app.ui.listener;

import androidx.lifecycle.Observer;

import app.checkbox.model.CheckBoxModel;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJCopyActivity;

public final class IJCopyErrorObserver implements Observer {
    public final IJCopyActivity activity;

    public IJCopyErrorObserver(IJCopyActivity iJCopyActivity) {
        this.activity = iJCopyActivity;
    }

    public final void onChanged(Object obj) {
        this.activity.observeCopyState((CheckBoxModel) obj);
    }
}
