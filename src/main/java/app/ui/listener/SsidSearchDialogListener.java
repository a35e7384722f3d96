package app.ui.listener;

import android.content.DialogInterface;

import app.ui.viewmodel.TextStateViewModel;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;

/**
 * Routes button clicks from the SSID search dialog to cancelSearchingSetup.
 */
public final class SsidSearchDialogListener implements DialogInterface.OnClickListener {
    private final TextStateViewModel searchDialog;

    public SsidSearchDialogListener(TextStateViewModel viewModel) {
        this.searchDialog = viewModel;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int id) {
        // The view model, the dialog and the button id are passed on unchanged.
        SelectActivity.SearchingSetupSsidDialogFragment.onCancelClicked(this.searchDialog, dialog, id);
    }
}
