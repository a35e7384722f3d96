/*
 * Dialog click listener that passes every click, with its dialog and button id unchanged, to the
 * onNegativeClick method of the PaperSettingManualDialogFragment it was built with.
 */
package app.ui.dialog.listeners.manual;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.papersettingmanual.PaperSettingManualDialogFragment;

public final class ManualDialogClickListener implements DialogInterface.OnClickListener {
    public final PaperSettingManualDialogFragment fragment;

    /**
     * The fragment must not be null, because onClick calls it without a check.
     */
    public ManualDialogClickListener(PaperSettingManualDialogFragment paperSettingManualDialogFragment) {
        this.fragment = paperSettingManualDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.fragment.onNegativeClick(dialogInterface, which);
    }
}
