/*
 * Builds an uncancellable dialog around an inflated custom layout and wires its two clickable
 * views, with both listeners capturing the dialog and the view model. The only shared state is the
 * activity-scoped view model, so whatever observes message in that activity receives the ID; the
 * fragment itself keeps nothing beyond its arguments. Missing arguments, or any exception while
 * building, lead to dismissing the fragment and returning the base dialog instead.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import app.ui.viewmodel.TextStateViewModel;

/**
 * Shows the connect ID from the arguments in a custom layout. Tapping check_box posts that ID to
 * the activity-scoped TextStateViewModel, and button_close closes the dialog.
 */
public class ConnectIdSuccessDialogFragment extends DialogFragment {
    static final String KEY_ARGS_CONNECT_ID = "key_args_connect_id";

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        setCancelable(false);

        Bundle args = getArguments();
        if (args == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

        // getString returns null for a missing key, and that null flows unchanged into the text
        // view and into the view model.
        String connectId = args.getString(KEY_ARGS_CONNECT_ID);

        try {
            FragmentActivity activity = requireActivity();
            final TextStateViewModel viewModel =
                    new ViewModelProvider(activity).get(TextStateViewModel.class);

            Context context = requireContext();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(null);
            builder.setCancelable(false);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_service_id_success, null);
            // The dialog is created before the listeners are set so the close listener can capture
            // it. setView with four zeros then sets explicit zero spacing around the inflated
            // layout.
            final AlertDialog dialog = builder.create();

            dialog.setView(view, 0, 0, 0, 0);
            TextView connectIdText = view.findViewById(R.id.text_connect_id);
            connectIdText.setText(connectId);
            view.findViewById(R.id.check_box).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posting does not close the dialog, so repeated taps post the same ID again.
                    viewModel.message.postValue(connectId);
                }
            });
            TextView closeButton = view.findViewById(R.id.button_close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            return dialog;
        } catch (Exception e) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

    }
}
