/*
 * Shows an uncancellable message with a single OK button, built through AlertDialogBuilder. The
 * activity-scoped DialogStateViewModel is fetched at creation and captured by the button listener,
 * which posts null to its event field as a bare signal that the host activity can observe. If the
 * activity or context is unavailable, the fragment dismisses itself and returns the base dialog
 * instead.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import app.ui.dialog.DialogStateViewModel;
import app.printer.dialog.AlertDialogBuilder;

/**
 * Uncancellable notice. OK posts null to directoryDeletedEvent on the activity-scoped
 * DialogStateViewModel, the same view model type SelectDirectoryDialogFragment posts to.
 */
public class DirectoryDeletedDialogFragment extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // This runs before the try block, so the fallback dialog is uncancellable too.
        setCancelable(false);

        try {
            FragmentActivity activity = requireActivity();
            final DialogStateViewModel viewModel =
                    new ViewModelProvider(activity).get(DialogStateViewModel.class);

            return new AlertDialogBuilder(requireContext())
                    .setMessage(R.string.message_directory_deleted)
                    .setPositiveButton(R.string.button_ok, ((dialog, which) ->
                            viewModel.event.postValue(null))).create();
        } catch (Exception e) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
    }
}
