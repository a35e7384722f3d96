/*
 * Shows an uncancellable dialog whose message is the string resource ID passed to newInstance,
 * with an OK button that posts null to startEvent on the activity-scoped EventViewModel. The same
 * ID also decides which negative button is added, so one value controls both the text and the
 * buttons. Missing arguments, or an exception while resolving the string or building the dialog,
 * dismiss the fragment and return the base dialog.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import app.ui.dialog.EventViewModel;

/**
 * The message comes from newInstance. OK always posts to startEvent; a negative button appears only
 * for two specific messages.
 */
public class WebBrariZoNavigateDialogFragment extends DialogFragment {
    /**
     * The key is private, so newInstance is the only way to set the message.
     */
    private static final String KEY_ARGS_MESSAGE = "key_args_message";

    @NonNull
    public static WebBrariZoNavigateDialogFragment newInstance(int message) {
        WebBrariZoNavigateDialogFragment fragment = new WebBrariZoNavigateDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_ARGS_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        Bundle args = getArguments();
        if (args == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

        // This must be a string resource ID. A missing key reads as 0, getString then throws, and
        // the catch below takes the fallback path.
        final int message = args.getInt(KEY_ARGS_MESSAGE);

        try {
            FragmentActivity activity = requireActivity();
            final EventViewModel viewModel =
                    new ViewModelProvider(activity).get(EventViewModel.class);

            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                    .setMessage(getString(message))
                    .setPositiveButton(R.string.dialog_button_ok, (dialog, which) -> viewModel.startEvent.postValue(null));
            // The negative button depends on which message is shown.
            if (message == R.string.message_navigate_confirm_stop) {
                // For the stop message, the setting button dismisses the fragment and posts no
                // event.
                builder.setNegativeButton(R.string.button_setting,
                        (dialog, which) -> dismiss());
            } else if (message == R.string.message_navigate_confirm_search) {
                // For the search message, the setting button posts to stopEvent instead. Any
                // other message gives an OK-only dialog.
                builder.setNegativeButton(R.string.button_setting,
                        (dialog, which) -> viewModel.stopEvent.postValue(null));
            }
            return builder.create();
        } catch (Exception e) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
    }
}
