package jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import app.brarizo.databinding.DownloadingDialogBinding;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Non-cancelable dialog that shows dialog_contents_downloading as it is. No text is set here, so whatever the
 * layout defines is what appears.
 */
public class SmartBrariZoContentsDownloadingDialogFragment extends DialogFragment {

    /**
     * Show Dialog
     * @param savedInstanceState bundle
     * @return AlertDialog
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        try {
            DownloadingDialogBinding dialogBinding = DataBindingUtil.inflate(requireActivity().getLayoutInflater(), R.layout.dialog_contents_downloading, null, false);
            AlertDialog dialog = new AlertDialog.Builder(requireContext()).create();
            dialog.setView(dialogBinding.getRoot());
            // Set on the fragment, because DialogFragment applies its own cancelable flag to the
            // dialog it shows.
            setCancelable(false);
            return dialog;
        } catch (Exception e) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
    }
}
