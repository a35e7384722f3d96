/*
 * Shows a non-cancelable progress dialog whose content is the dialog_smart_getting_start_progress
 * layout as is, with no text or state set from code.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import app.brarizo.databinding.ProgressBindingBase;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class SmartBrariZoProgressDialogFragment extends DialogFragment {

    /**
     * Show Dialog
     * @param savedInstanceState bundle
     * @return AlertDialog
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        try {
            ProgressBindingBase dialogBinding = DataBindingUtil.inflate(requireActivity().getLayoutInflater(), R.layout.dialog_smart_getting_start_progress, null, false);
            AlertDialog dialog = new AlertDialog.Builder(requireContext()).create();
            dialog.setView(dialogBinding.getRoot());
            // Set on the fragment, whose flag governs back presses and outside taps for the dialog
            // it shows.
            setCancelable(false);
            return dialog;
        } catch (Exception e) {
            // A failure while inflating falls back to dismissing and returning the default dialog,
            // so the method still returns non-null.
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
    }
}
