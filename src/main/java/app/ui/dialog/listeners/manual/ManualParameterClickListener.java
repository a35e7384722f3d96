/*
 * Dialog click listener that routes a click to the onNegativeClick instance method of the given
 * ChangeParameterPaperSettingManualDialogFragment, along with the view model and check box it
 * captured.
 */
package app.ui.dialog.listeners.manual;

import android.content.DialogInterface;
import android.widget.CheckBox;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.papersettingmanual.ChangeParameterPaperSettingManualDialogFragment;

public final class ManualParameterClickListener implements DialogInterface.OnClickListener {
    public final ChangeParameterPaperSettingManualDialogFragment fragment;
    public final PaperSettingManualViewModel viewModel;
    public final CheckBox checkBox;

    public ManualParameterClickListener(ChangeParameterPaperSettingManualDialogFragment manualParameterPaperSettingFragment, PaperSettingManualViewModel paperSettingsManualViewModel, CheckBox checkBox) {
        this.fragment = manualParameterPaperSettingFragment;
        this.viewModel = paperSettingsManualViewModel;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // This calls a fragment instance, not a static handler, so the fragment field must be
        // non-null when the click arrives. Unlike ManualChangeParameterClickListener, no bundle is
        // passed.
        this.fragment.onNegativeClick(this.viewModel, this.checkBox, dialogInterface, which);
    }
}
