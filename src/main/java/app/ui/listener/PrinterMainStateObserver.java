/*
 * Observer that casts each emitted value to CheckBoxModel and forwards it to
 * PrinterMainActivity.onCheckStateChanged; any other type throws ClassCastException.
 */
package app.ui.listener;

import androidx.lifecycle.Observer;

import app.checkbox.model.CheckBoxModel;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterMainActivity;

public final class PrinterMainStateObserver implements Observer
{
    public final PrinterMainActivity activity;

    public PrinterMainStateObserver(PrinterMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object object) {
        activity.onCheckStateChanged(
        (CheckBoxModel) object);
    }
}
