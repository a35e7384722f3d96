/*
 * Dialog click listener that sends each click, together with the view model and bundle captured at
 * construction, to the static onPositiveClick of PaperSettingManualDialogFragment.
 */
package app.ui.dialog.listeners.manual;

import android.content.DialogInterface;
import android.os.Bundle;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.papersettingmanual.PaperSettingManualDialogFragment;

public final class ManualPaperSettingClickListener implements DialogInterface.OnClickListener {
    public final PaperSettingManualViewModel viewModel;
    public final Bundle bundle;

    /**
     * Only references are kept, so changes made to the view model or bundle later are visible at
     * click time.
     */
    public ManualPaperSettingClickListener(PaperSettingManualViewModel viewModel, Bundle bundle) {
        this.viewModel = viewModel;
        this.bundle = bundle;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        PaperSettingManualDialogFragment.onPositiveClick(this.viewModel, this.bundle, dialogInterface, which);
    }
}
