/*
 * Reads an integer app ID from the arguments and, on confirm, posts it to counter on the
 * activity-scoped IntegerViewModel, so an observer in the host activity can act on it. The view
 * model is fetched once at creation and captured by the confirm listener. Back presses and outside
 * taps are both disabled, which leaves confirm and cancel as the only ways out.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import app.ui.dialog.IntegerViewModel;

/**
 * Confirm posts appId from the arguments to storeNavigateEvent on the activity-scoped
 * IntegerViewModel. Cancel has no listener and only closes the dialog.
 */
public class StoreGuideDialogFragment extends DialogFragment {
    static final String KEY_ARGS_APP_ID = "key_args_app_id";

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        setCancelable(false);

        Bundle args = getArguments();
        if (args == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

        // This is read before the try block; a missing key yields 0, which confirm would post
        // unchanged.
        final int appId = args.getInt(KEY_ARGS_APP_ID);

        try {
            Context context = requireContext();
            FragmentActivity fragmentActivity = requireActivity();
            final IntegerViewModel viewModel = new ViewModelProvider(fragmentActivity).get(IntegerViewModel.class);
            // The message is resolved to a string here, rather than being passed to the builder as
            // a resource ID.
            return new AlertDialog.Builder(context)
                    .setMessage(context.getString(R.string.message_store_navigate_confirm))
                    .setPositiveButton(R.string.button_confirm, (dialog, which) -> viewModel.counter.postValue(appId))
                    .setNegativeButton(R.string.button_cancel, null)
                    .create();
        } catch (Exception e) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
    }
}
