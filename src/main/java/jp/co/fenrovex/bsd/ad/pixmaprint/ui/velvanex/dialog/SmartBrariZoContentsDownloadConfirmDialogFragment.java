/*
 * Asks the user to confirm downloading a file of a given size and reports the choice through the
 * activity-scoped NotesViewModel rather than a return value. newInstance stores the size in the
 * arguments; onCreateDialog reads it back, fills the size message in the custom layout and wires
 * confirm to firstEvent and cancel to secondEvent. Neither listener dismisses the dialog.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.dialog;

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
import androidx.lifecycle.ViewModelProvider;

import app.ui.brarizo.dialog.NotesViewModel;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class SmartBrariZoContentsDownloadConfirmDialogFragment extends DialogFragment {

    /**
     * The key must match the one onCreateDialog reads; arguments also survive fragment recreation.
     */
    public static SmartBrariZoContentsDownloadConfirmDialogFragment newInstance(double fileSize) {
        SmartBrariZoContentsDownloadConfirmDialogFragment fragment =
                new SmartBrariZoContentsDownloadConfirmDialogFragment();
        fragment.setCancelable(false);
        Bundle args = new Bundle();
        args.putDouble("args_file_size", fileSize);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        try {
            Bundle args = getArguments();
            // Without arguments there is no size to show, so it dismisses yet still returns the
            // default dialog, as this method must not return null.
            if (args == null) {
                dismiss();
                return super.onCreateDialog(savedInstanceState);
            }

            NotesViewModel notesViewModel = new ViewModelProvider(requireActivity())
                    .get(NotesViewModel.class);
            final double fileSize = args.getDouble("args_file_size");

            Context context = requireContext();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(null);
            builder.setCancelable(false);

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(R.layout.dialog_download_large_files, null);

            AlertDialog dialog = builder.create();
            dialog.setView(customView);

            TextView fileSizeTextView = customView.findViewById(R.id.file_size_message);
            // The size is made text first, e.g. 12.5 gives "12.5" and 100 gives "100.0".
            fileSizeTextView.setText(String.format(getString(R.string.message_download_large_file),
                    String.valueOf(fileSize)));

            TextView confirmTextView = customView.findViewById(R.id.text_confirm);
            confirmTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // postValue delivers later on the main thread, so taps posted before delivery
                    // may reach observers as one event.
                    notesViewModel.firstEvent.postValue(null);
                }
            });

            TextView cancelTextView = customView.findViewById(R.id.text_cancel);
            cancelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notesViewModel.secondEvent.postValue(null);
                }
            });

            return dialog;
        } catch (Exception e) {
            // Any failure above, such as a missing view id, takes the same dismiss-and-fallback
            // path.
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
    }
}
