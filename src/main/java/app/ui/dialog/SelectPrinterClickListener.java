/*
 * Click handler that closes the info dialog of the activity behind a SelectDialogListener and
 * reports result 5 through that activity's QuestionnaireTaskPresenter controller.
 */
package app.ui.dialog;

import android.view.View;

import app.printer.setup.QuestionnaireTaskPresenter;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.RestoreNetworkStateSelectPrinterActivity;

/**
 * Dialog button listener.
 */
public class SelectPrinterClickListener implements View.OnClickListener {
    public final CustomDialogs.EmptyListener listener;

    /**
     * constructor.
     * @param dialogs dialogs
     * @param listener listener.
     */
    public SelectPrinterClickListener(CustomDialogs dialogs, CustomDialogs.EmptyListener listener) {
        // Only the listener is kept; the dialogs argument is ignored.
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The listener has to be a SelectDialogListener and the presenter a
            // QuestionnaireTaskPresenter, or the casts throw ClassCastException. A null listener
            // makes the click do nothing.
            RestoreNetworkStateSelectPrinterActivity.SelectDialogListener selectListener =
                    (RestoreNetworkStateSelectPrinterActivity.SelectDialogListener) listener;
            selectListener.activity.dismissInfoDialog();
            ((QuestionnaireTaskPresenter) selectListener.activity.presenter).controller.notifyResult(5);
        }
    }
}
