/*
 * Dialog button listener that hands the view model, the dialog and the pressed button index to
 * ConnectingToSetupSsidDialogFragment.onCancelClicked, which does the actual handling.
 */
package app.ui.listener;

import android.content.DialogInterface;

import app.ui.viewmodel.TextStateViewModel;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;

public final class SetupSsidDialogClickListener implements DialogInterface.OnClickListener {
    public final TextStateViewModel viewModel;

    public SetupSsidDialogClickListener(TextStateViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SelectActivity.ConnectingToSetupSsidDialogFragment.onCancelClicked(viewModel, dialog, which);
    }
}
