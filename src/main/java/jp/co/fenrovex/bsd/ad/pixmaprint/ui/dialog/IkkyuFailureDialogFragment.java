package jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import app.ui.dialog.DialogViewModel;
import app.printer.dialog.AlertDialogBuilder;

/**
 * Uncancellable notice. OK posts null to secondEvent of the activity-scoped DialogViewModel,
 * while IkkyuPrinterSearchDialogFragment posts to firstEvent.
 */
public class IkkyuFailureDialogFragment extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        setCancelable(false);

        // Only requireContext can throw inside this try. requireActivity runs later in the click
        // listener, outside it.
        try {

            // The view model is looked up only when the button is pressed.
            return new AlertDialogBuilder(requireContext())
                    .setMessage(R.string.message_ikkyu_search_failure)
                    .setPositiveButton(R.string.button_ok,
                            (dialog, which) ->
                                    new ViewModelProvider(requireActivity()).get(DialogViewModel.class).
                                            secondEvent.postValue(null)).create();
        } catch (Exception e) {
            // If there is no context, the fragment closes itself and returns the default dialog.
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
    }
}
