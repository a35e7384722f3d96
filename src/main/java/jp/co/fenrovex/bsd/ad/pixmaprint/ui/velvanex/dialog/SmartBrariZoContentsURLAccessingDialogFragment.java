/*
 * Shows a non-cancelable wait dialog that reuses the downloading layout with its title replaced by
 * the URL-access message. The fragment's setCancelable(false) keeps back presses and outside taps
 * from closing it. On any failure while building, it dismisses itself and returns the default
 * dialog.
 */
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

public class SmartBrariZoContentsURLAccessingDialogFragment extends DialogFragment {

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
            // Overwrites the layout's title text, so this dialog reads differently from one that
            // shows the same layout unchanged.
            dialogBinding.title.setText(R.string.smart_tips_priority_url_access_dialog_message);
            dialog.setView(dialogBinding.getRoot());
            setCancelable(false);
            return dialog;
        } catch (Exception e) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
    }
}
