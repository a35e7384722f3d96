/*
 * Click handler for the marker dialog. It casts the listener to
 * RestoreNetworkStateSelectPrinterActivity.MarkerDialogListener, dismisses that activity's
 * checkbox dialog, and reports result 1 through its QuestionnaireTaskPresenter controller.
 */
package app.ui.dialog;

import android.view.View;

import app.printer.setup.QuestionnaireTaskPresenter;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.RestoreNetworkStateSelectPrinterActivity;

/**
 * Dialog button listener.
 */
public class ListenerClickListener implements View.OnClickListener {
    public final CustomDialogs.MarkerListener listener;

    /**
     * constructor.
     * @param dialogs dialogs
     * @param listener listener.
     */
    public ListenerClickListener(CustomDialogs dialogs, CustomDialogs.MarkerListener listener) {
        // The dialogs argument is not stored; only the listener is kept.
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The listener has to be a MarkerDialogListener and the presenter a
            // QuestionnaireTaskPresenter, or the casts throw ClassCastException. A null listener
            // makes the click do nothing.
            RestoreNetworkStateSelectPrinterActivity.MarkerDialogListener markerListener =
                    (RestoreNetworkStateSelectPrinterActivity.MarkerDialogListener) listener;
            markerListener.activity.dismissCheckboxDialog();
            ((QuestionnaireTaskPresenter) markerListener.activity.presenter).controller.notifyResult(1);
        }
    }
}
