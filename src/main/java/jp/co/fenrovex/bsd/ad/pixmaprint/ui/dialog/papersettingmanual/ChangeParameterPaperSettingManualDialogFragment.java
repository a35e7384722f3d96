/*
 * Shows a non-cancelable alert that names a paper size and paper type, with a visible checkbox,
 * and reports the user's choice through an activity-scoped PaperSettingManualViewModel.
 * newInstance packs the model name, size and type into the arguments bundle under fixed keys.
 * onCreateDialog reads those keys back to build the message, and show reads them to log a display
 * event. The positive button posts the checkbox state to settingsState and logs a "Yes" event; the
 * negative button posts it to pendingState and dismisses. Because the view model is taken from the
 * activity, the activity's observers receive these values.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.papersettingmanual;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import app.notice.AnalyticsTracker;
import app.checkbox.model.CheckBoxModel;
import app.checkbox.model.ManualDialogContent;
import app.ui.dialog.listeners.manual.PaperSettingManualViewModel;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class ChangeParameterPaperSettingManualDialogFragment extends DialogFragment {

    public ChangeParameterPaperSettingManualDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Builds and returns a new fragment rather than configuring this one. firstText is stored as
     * the paper size and secondText as the paper type. The keys must match the ones read in
     * onCreateDialog, onPositiveClick and show.
     */
    public ChangeParameterPaperSettingManualDialogFragment newInstance(@NonNull ManualDialogContent dialogContent) {
        ChangeParameterPaperSettingManualDialogFragment resultDialog = new ChangeParameterPaperSettingManualDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putString("args_model_name", dialogContent.modelName);
        arguments.putString("args_paper_size", dialogContent.firstText);
        arguments.putString("args_paper_type", dialogContent.secondText);
        resultDialog.setArguments(arguments);
        return resultDialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        try {
            Context context = requireContext();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Back presses and outside touches cannot close the dialog, so it closes only through
            // one of the two buttons, and each of them posts a value to the view model.
            setCancelable(false);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            Bundle args = getArguments();
            // If there are no arguments, getString throws here and the catch block below handles
            // it. A missing key yields null, which the concatenation prints as the text "null".
            String paperType = args.getString("args_paper_type");
            String size = args.getString("args_paper_size");

            View dialogView = inflater.inflate(2131493008, null);
            // With size "A4" and type "Plain", the text is the first label + ":A4", a newline,
            // then the second label + ":Plain".
            String message = getString(2131821185) + ":" + size + "\n"
                    + getString(2131821186) + ":" + paperType;
            TextView messageView = dialogView.findViewById(R.id.noConnectView);
            messageView.setText(message);

            CheckBox checkBox = dialogView.findViewById(R.id.disableCheckBox);
            // PaperSettingManualDialogFragment inflates the same layout and leaves the checkbox
            // untouched; this dialog shows it explicitly.
            checkBox.setVisibility(View.VISIBLE);

            // Scoped to the activity, so the posted values reach observers outside this fragment
            // and outlive it.
            PaperSettingManualViewModel settingViewModel = new ViewModelProvider(requireActivity()).get(PaperSettingManualViewModel.class);

            // The lambdas hold the checkbox itself, so its checked state is read at click time,
            // not when the dialog is built.
            builder.setPositiveButton(2131821149, (dialog, which) -> onPositiveClick(settingViewModel, checkBox, args, dialog, which));
            builder.setNegativeButton(2131821150, (dialog, which) -> onNegativeClick(settingViewModel, checkBox, dialog, which));

            AlertDialog dialog = builder.create();
            dialog.setView(dialogView);

            return dialog;
        } catch (Exception e) {
            // Any failure while building the dialog dismisses the fragment and returns the base
            // dialog, so the method still returns a non-null Dialog.
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
    }

    /**
     * postValue delivers asynchronously on the main thread. The analytics event is logged only
     * when a model name was stored.
     */
    public static void onPositiveClick(PaperSettingManualViewModel manualViewModel, CheckBox checkBox, Bundle args, DialogInterface dialog, int which) {
        manualViewModel.settingsState.postValue(new CheckBoxModel(checkBox.isChecked()));

        // Send analytics event
        String modelName = args.getString("args_model_name");
        if (modelName == null) {
            return;
        }

        AnalyticsTracker.getInstance().logEvent("ShowReplacePaperDialog2Yes", modelName, 1L);
    }

    public void onNegativeClick(PaperSettingManualViewModel manualViewModel, CheckBox checkBox, DialogInterface dialog, int which) {
        // Posting to pendingState instead of settingsState lets observers tell a negative answer
        // from a positive one while still receiving the checkbox state.
        manualViewModel.pendingState.postValue(new CheckBoxModel(checkBox.isChecked()));
        dismiss();
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // The superclass call commits the fragment transaction first. The display event is then
        // logged on each call, unless arguments or the model name are missing.
        super.show(manager, tag);

        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        String modelName = args.getString("args_model_name");
        if (modelName == null) {
            return;
        }
        // Send analytics event
        AnalyticsTracker.getInstance().logEvent("ShowReplacePaperDialog2", modelName, 1L);
    }
}
