package app.ui.listener;

import androidx.lifecycle.Observer;

import app.checkbox.model.CheckBoxModel;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrintPreviewActivity;

public final class PrintPreviewNoticeResultObserver implements Observer {

    public final PrintPreviewActivity activity;

    public PrintPreviewNoticeResultObserver(PrintPreviewActivity activity) {
        this.activity = activity;
    }

    /**
     * Forwards each emitted value to onNoticeResult; a non-null value that is not a CheckBoxModel
     * throws ClassCastException.
     */
    @Override
    public final void onChanged(Object obj) {
        activity.onNoticeResult((CheckBoxModel) obj);
    }
}
