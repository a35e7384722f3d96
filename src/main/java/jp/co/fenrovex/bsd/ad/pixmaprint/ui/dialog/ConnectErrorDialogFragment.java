package jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import app.ui.viewmodel.SignalViewModel;

/**
 * Modal error notice. OK posts null to mutableSignal on the SignalViewModel that belongs
 * to the host activity, so any observer in that activity gets the event.
 */
public class ConnectErrorDialogFragment extends DialogFragment {

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            FragmentActivity activity = requireActivity();
            final SignalViewModel viewModel = new ViewModelProvider(activity).get(SignalViewModel.class);
            setCancelable(false);
            return new AlertDialog.Builder(requireContext())
                    .setMessage(R.string.message_connect_error)
                    .setPositiveButton(R.string.dialog_button_ok, (dialog, which) -> viewModel.mutableSignal.postValue(null))
                    .setCancelable(false)
                    .create();
        } catch (Exception e) {
            // If there is no activity or context, the fragment dismisses itself and returns the
            // default dialog so the non-null contract still holds.
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
    }
}
