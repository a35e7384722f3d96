/*
 * Dialog click listener that holds a view model, a check box and a bundle, and passes them to the
 * static onPositiveClick of ChangeParameterPaperSettingManualDialogFragment on each click.
 */
package app.ui.dialog.listeners.manual;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.papersettingmanual.ChangeParameterPaperSettingManualDialogFragment;

public final class ManualChangeParameterClickListener implements DialogInterface.OnClickListener {
    public final PaperSettingManualViewModel viewModel;
    public final CheckBox checkBox;
    public final Bundle bundle;

    public ManualChangeParameterClickListener(PaperSettingManualViewModel viewModel, CheckBox checkBox, Bundle bundle) {
        this.viewModel = viewModel;
        this.checkBox = checkBox;
        this.bundle = bundle;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The dialog and button id follow the captured values unchanged, and the static handler
        // decides what the click does.
        ChangeParameterPaperSettingManualDialogFragment.onPositiveClick(this.viewModel, this.checkBox, this.bundle, dialogInterface, which);
    }
}
