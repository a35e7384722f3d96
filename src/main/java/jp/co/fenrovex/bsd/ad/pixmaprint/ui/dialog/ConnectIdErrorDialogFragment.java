/*
 * Shows an uncancellable alert whose text is the string resource ID stored under
 * KEY_ARGS_MESSAGE_ID, with an OK button that only closes it. When the arguments are missing or
 * building the dialog throws, the fragment dismisses itself and returns the base plain dialog, so
 * onCreateDialog still returns a non-null dialog.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class ConnectIdErrorDialogFragment extends DialogFragment {
    static final String KEY_ARGS_MESSAGE_ID = "key_args_message_id";

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        setCancelable(false);

        Bundle args = getArguments();
        if (args == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

        // A missing key reads as 0 here.
        int messageId = args.getInt(KEY_ARGS_MESSAGE_ID);

        try {
            return new AlertDialog.Builder(requireContext())
                    .setMessage(messageId)
                    .setPositiveButton(R.string.button_ok, null)
                    .create();
        } catch (Exception e) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

    }
}
