/*
 * Dialog button handler that hands the SSID search dialog's click to a static cancel handler on
 * the searching fragment. It passes along its view model, the dialog and the button index
 * unchanged.
 */
package app.ui.listener;

import android.content.DialogInterface;

import app.ui.viewmodel.TextStateViewModel;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;

public final class SsidSearchDialogListener implements DialogInterface.OnClickListener {
    private final TextStateViewModel viewModel;

    public SsidSearchDialogListener(TextStateViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        SelectActivity.SearchingSetupSsidDialogFragment.onCancelClicked(this.viewModel, dialog, which);
    }
}
