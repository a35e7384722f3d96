/*
 * Asks the user to confirm, and posts null to mutableSignal on the activity-scoped SignalViewModel
 * only when they do. Unlike the other dialogs here, creation has no try block. The view model is
 * looked up inside onConfirmClick at click time, so requireActivity there throws if the fragment
 * is no longer attached.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import app.ui.viewmodel.SignalViewModel;

/**
 * Confirm and cancel dialog. Only confirm notifies SignalViewModel through signal; cancel
 * just closes.
 */
public class FinishScreenConfirmDialogFragment extends DialogFragment {

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setMessage(R.string.message_store_finish);
        builder.setPositiveButton(R.string.button_confirm, this::onConfirmClick);
        builder.setNegativeButton(R.string.button_cancel, FinishScreenConfirmDialogFragment::onCancelClick);
        setCancelable(false);
        return builder.create();

    }

    public void onConfirmClick(DialogInterface dialog, int which) {
        FragmentActivity activity = requireActivity();
        final SignalViewModel viewModel = new ViewModelProvider(activity).get(SignalViewModel.class);
        // The value stays held in the LiveData and is delivered later, so dismissing right after
        // posting does not drop the event.
        viewModel.mutableSignal.postValue(null);
        dialog.dismiss();
    }

    /**
     * This is static because it needs nothing from the fragment; it only closes the dialog and
     * posts nothing.
     */
    public static void onCancelClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
