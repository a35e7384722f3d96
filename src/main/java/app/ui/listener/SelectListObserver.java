/*
 * Observer that casts each emitted value to SetupGuideType and passes it to
 * SelectActivity.onBrariZoCommand; a value of another type throws ClassCastException.
 */
package app.ui.listener;

import androidx.lifecycle.Observer;

import app.domain.velvanex.model.SetupGuideType;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;

public final class SelectListObserver implements Observer {
    public final SelectActivity activity;

    public SelectListObserver(SelectActivity selectActivity) {
        this.activity = selectActivity;
    }

    public final void onChanged(Object obj) {
        this.activity.onBrariZoCommand((SetupGuideType) obj);
    }
}
