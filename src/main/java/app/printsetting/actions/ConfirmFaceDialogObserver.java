/*
 * Opens the confirm-face dialog each time the observed value changes. The value must be an
 * IntPair: its first number becomes the position and its second the auto-setting method, both
 * passed in the dialog's argument bundle. The same tag is stored in the arguments and used to show
 * the fragment.
 */
package app.printsetting.actions;

import android.os.Bundle;

import androidx.lifecycle.Observer;

import app.domain.printsettings.model.IntPair;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.ijprintsetting.IJPrintSettingActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.ijprintsetting.IJPrintSettingDialogFragment;

public class ConfirmFaceDialogObserver implements Observer {
    public final IJPrintSettingActivity activity;

    public ConfirmFaceDialogObserver(IJPrintSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Object input) {
        IntPair pair = (IntPair) input;
        int position = pair.first;
        int method = pair.second;
        IJPrintSettingDialogFragment dialog = new IJPrintSettingDialogFragment(activity.cassetteInfo);
        Bundle args = new Bundle();
        args.putString("fragment_tag", "dialog_confirm_face_dialog");
        args.putInt("args_auto_setting_method", method);
        args.putInt("args_position", position);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "dialog_confirm_face_dialog");
    }
}
