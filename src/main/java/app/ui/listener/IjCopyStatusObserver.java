/*
 * Typed observer that passes each CheckBoxModel change straight to the copy activity's
 * onRemoteStatusChanged. That method does all the handling, including for a null value.
 */
package app.ui.listener;

import androidx.lifecycle.Observer;

import app.checkbox.model.CheckBoxModel;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.IJCopyActivity;

public final class IjCopyStatusObserver implements Observer<CheckBoxModel> {
    public final IJCopyActivity activity;

    public IjCopyStatusObserver(IJCopyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(CheckBoxModel conflict) {
        activity.onRemoteStatusChanged(conflict);
    }
}
