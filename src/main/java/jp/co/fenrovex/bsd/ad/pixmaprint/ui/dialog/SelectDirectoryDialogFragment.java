/*
 * Carries a boolean from newInstance to the host activity. newInstance stores it in the arguments,
 * onCreateDialog reads it back, and the OK listener captures it and posts it to checked on the
 * activity-scoped DialogStateViewModel. The dialog has a title, a message and an OK button only,
 * and cannot be cancelled, so OK is the only way to leave it. Missing arguments or a failed lookup
 * dismiss the fragment and return the base dialog.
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
 * Uncancellable prompt with only an OK button. OK forwards the shouldFinish flag to checked
 * on the activity-scoped DialogStateViewModel.
 */
public class SelectDirectoryDialogFragment extends DialogFragment {
    static final String KEY_ARGS_FLAG_SHOULD_FINISH = "key_args_flag_should_finish";

    /**
     * Use this instead of the constructor; without the arguments, onCreateDialog falls back to a
     * dismissed plain dialog.
     */
    public static SelectDirectoryDialogFragment newInstance(boolean shouldFinish) {
        SelectDirectoryDialogFragment dialog = new SelectDirectoryDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_ARGS_FLAG_SHOULD_FINISH, shouldFinish);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        setCancelable(false);

        Bundle args = getArguments();
        if (args == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
        // For example, newInstance(true) makes OK post true. A missing key reads as false.
        boolean shouldFinish = args.getBoolean(KEY_ARGS_FLAG_SHOULD_FINISH);

        try {
            FragmentActivity activity = requireActivity();
            final DialogStateViewModel viewModel = new ViewModelProvider(activity).get(DialogStateViewModel.class);

            return new AlertDialogBuilder(requireContext())
                    .setTitle(R.string.dialog_title_directory_force_load)
                    .setMessage(R.string.message_directory_force_load)
                    .setPositiveButton(R.string.button_ok, ((dialog, which) -> viewModel.checked.postValue(shouldFinish))).create();
        } catch (Exception e) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
    }
}
